package com.brinovio.dao;

/**
 * This class represents the center range for panoramics. The class is immutable,
 * so no synchronization is needed.
 *
 */
// immutable
public final class BrinovioCenterRange {
    private final double centerX;
    private final double centerY;
    private final double centerXOffset;
    private final double centerYOffset;

    /**
     * Values are stored exactly as given; nothing checks that offsets are non-negative or that the
     * range fits inside any image.
     */
    public BrinovioCenterRange(double centerX, double centerY, double centerXOffset, double centerYOffset) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerXOffset = centerXOffset;
        this.centerYOffset = centerYOffset;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public double getCenterXOffset() {
        return centerXOffset;
    }

    public double getCenterYOffset() {
        return centerYOffset;
    }


}
