// Stand-in for the Flutter embedding's locale attribute, with its language tag.
package io.flutter.view;

public class LocaleAttribute extends TextAttribute {
    public String languageTag;
}
