package com.yy.appbase.abtest.newab;

/** The group of an A/B test the user is in. */
public enum NAB {
    /**
     * Keep this order: the setting flag stores a group's ordinal, so A is 0 and B is 1.
     */
    A, B
}
