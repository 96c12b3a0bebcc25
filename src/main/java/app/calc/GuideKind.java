/*
 * Eight constants whose ordinals are overlay indices, so adding or reordering them changes which
 * hint each existing guide card draws.
 */
package app.calc;

/**
 * The hint GuideView draws over its keyboard sketch. GuideView picks the overlay by ordinal, so the
 * order is fixed: typing, scrolling the ring, turning pages, scaling, swiping the bottom row and
 * side column, moving the keyboard, the settings gear, switching hands.
 */
public enum GuideKind {
    TYPE, RING_SWIPE, PAGES_SWIPE, RING_SCALE, BAR_SWIPE, FAN_PAN, SETTINGS, HAND_SWITCH
}
