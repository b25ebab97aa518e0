package kr.branotor.cc3mom;

/**
 * A page's full-screen popup ("mpopup" event): the same as PopupActivity under a full-screen theme
 * (see the manifest).
 */
public class Popup2Activity extends PopupActivity {
}
