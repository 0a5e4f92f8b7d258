// Stand-in for the Flutter embedding's base class of AppExecutors; nothing of it is called.
package base;

public class ExecutorBase {
}
