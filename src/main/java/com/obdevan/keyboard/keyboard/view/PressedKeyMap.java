package com.obdevan.keyboard.keyboard.view;

import com.obdevan.keyboard.keyboard.data.Key;

import java.util.HashMap;

/** The keys held down, each with the pointer id that holds it. */
public class PressedKeyMap extends HashMap<Key, Integer> {
}
