// Stand-in for the Flutter embedding's locale attribute: d is its language tag.
package io.flutter.view;

public class k_2 extends m_2 {
    public String d;
}
