package ru.lorrevio.client.ui.widget.rating;

/**
 * Space kept free around a participant card, in pixels: width on the left and right, height above
 * and below. Neighbouring cards show in the side space.
 */
public class ParticipantCardOffset {

    public float width;

    public float height;
}
