package com.rensaro.datingapps.interfaces;

// Marks the screens of the app; it has no members.
public interface Reloadable {
}
