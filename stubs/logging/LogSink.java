// Stand-in for the Flutter embedding's log listener; SpannedText.logFormatted logs only when one is set.
package logging;

public interface LogSink {
}
