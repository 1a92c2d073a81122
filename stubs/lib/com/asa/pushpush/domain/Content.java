package com.asa.pushpush.domain;

/** Stand-in for the push library's Content: the app only uses it as a type. */
public class Content {
}
