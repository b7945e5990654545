package com.brinovio.dao;

/**
 * A mutable rectangle given by two corners. Each corner coordinate is 0.0f until its setter is
 * called.
 */
public class BrinovioDynamicDetectio {

    /**
     * Setters accept any float, so nothing keeps the top left corner above or to the left of the
     * bottom right one.
     */
    private float topLeftCornerX;

    private float topLeftCornerY;

    private float bottomRightCornerX;

    private float bottomRightCornerY;

    /**
     * This method is used to get the x-component of the coordinates representing the top left hand corner.
     *
     * @see #getTopLeftCornerY
     */
    public float getTopLeftCornerX() {
        return topLeftCornerX;
    }

    public void setTopLeftCornerX(float topLeftCornerX) {
        this.topLeftCornerX = topLeftCornerX;
    }

    /**
     * This method is used to get the y-component of the coordinates representing the top left hand corner.
     *
     * @see #getTopLeftCornerX
     */
    public float getTopLeftCornerY() {
        return topLeftCornerY;
    }

    /**
     * This method is used to get the x-component of the coordinates representing the bottom right hand corner.
     *
     * @see #getBottomRightCornerY
     */
    public float getBottomRightCornerX() {
        return bottomRightCornerX;
    }

    public void setBottomRightCornerX(float bottomRightCornerX) {
        this.bottomRightCornerX = bottomRightCornerX;
    }

    /**
     * This method is used to get the y-component of the coordinates representing the bottom right hand corner.
     *
     * @see #getBottomRightCornerX
     */
    public float getBottomRightCornerY() {
        return bottomRightCornerY;
    }

    /**
     * Setters are not in corner order. Each writes only its own field, so they can be called in
     * any order.
     */
    public void setTopLeftCornerY(float topLeftCornerY) {
        this.topLeftCornerY = topLeftCornerY;
    }

    public void setBottomRightCornerY(float bottomRightCornerY) {
        this.bottomRightCornerY = bottomRightCornerY;
    }
}
