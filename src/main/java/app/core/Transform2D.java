/*
 * Holds a 2D affine transform as six float coefficients and applies it to interleaved x,y arrays.
 * Each setter overwrites all six coefficients and sets transformType to a bitmask of the parts in
 * use. transformPoints switches on that mask to run a loop that skips terms known to be 0 or 1.
 * rotateAbout builds on setRotation and adds the translation bit.
 */
package app.core;

public class Transform2D {

    float scaleX = 1, shearX, translateX;
    float shearY, scaleY  = 1, translateY;
    // 0 = identity, otherwise bits: 1 = translate, 2 = scale, 4 = shear
    int transformType;
    int transformFlags;

    /**
     * Reached only for a transformType outside 0 to 7; it throws an Error.
     */
    private void throwBadState() {
        throw new Error("missing case in transform state switch");
    }

    /**
     * Uses the sine and cosine of the angle in radians and picks the cheapest type from exact
     * matches. For pi/2 the sine is 1, so scale becomes 0 and only shear remains: shearX = -1 and
     * shearY = 1, mapping (x, y) to (-y, x). For pi the cosine is -1 and the sine is forced to 0,
     * giving a pure scale of -1. An angle of 0 gives the identity.
     */
    public void setRotation(float angle) {
        double angle1 = angle;
        float lineOffset = 0;
        float lineSkew;

        // The tests use the float-rounded sine and cosine, so only angles whose values round
        // exactly to 1 or -1 take the special cases.
        float lineAngle = (float) Math.sin(angle1);
        if (lineAngle == 1f || lineAngle == -1f) {
            // quarter turn: pure shear
            transformType = 4;
            transformFlags = 8;
            lineSkew = lineOffset;
        } else {
            lineSkew = (float) Math.cos(angle1);
            if (lineSkew == -1f) {
                // half turn: pure scale
                transformType = 2;
                transformFlags = 8;
                lineAngle = lineOffset;
            } else if (lineSkew != 1f) {
                transformType = 6;
                transformFlags = 16;
            } else {
                transformType = 0;
                transformFlags = 0;
                lineAngle = lineOffset;
            }
        }
        scaleX = lineSkew;
        shearY = lineAngle;
        shearX = -lineAngle;
        scaleY = lineSkew;
        translateX = lineOffset;
        translateY = lineOffset;
    }

    /**
     * Adds a translation that keeps the anchor fixed: tx = ax(1 - cos) + ay·sin and ty = -ax·sin +
     * ay(1 - cos). For a quarter turn about (1, 0), tx = 1 and ty = -1, and the type becomes 4 | 1
     * = 5. The point (1, 0) then maps to (0·-1 + 1, 1·1 - 1) = (1, 0).
     */
    public void rotateAbout(float angle, float anchorX, float anchorY) {
        float rotation = angle;
        float offsetX = anchorX;
        float offsetY = anchorY;

        setRotation(rotation);
        float lineAngle = shearY;
        float lineSkew = 1.0f - scaleX;
        float delta1 = offsetX * lineSkew + offsetY * lineAngle;
        float delta2 = offsetX * -lineAngle + offsetY * lineSkew;
        translateX = delta1;
        translateY = delta2;
        // The bit stays unset when both offsets are 0, as for an anchor at the origin.
        if (delta1 != 0.0f || delta2 != 0.0f) {
            transformType |= 1;
            transformFlags |= 1;
        }
    }

    /**
     * Clears shear and translation. Only factors of exactly 1 and 1 give the identity type; any
     * other pair gives the scale type.
     */
    public void setScale(float factorX, float factorY) {
        float lineOffsetX = 0.0f;
        float lineOffsetY = 0.0f;

        scaleX = factorX;
        shearY = lineOffsetY;
        shearX = lineOffsetX;
        scaleY = factorY;
        translateY = lineOffsetY;
        translateX = lineOffsetX;
        if (factorX == 1.0f && factorY == 1.0f) {
            transformType = 0;
            transformFlags = 0;
        } else {
            transformType = 2;
            transformFlags = -1;
        }
    }

    /**
     * Clears scale and shear; only a zero offset gives the identity type.
     */
    public void setTranslation(float offsetX, float offsetY) {
        float lineFactorX = 1.0f;
        float lineAngle = 0.0f;
        float lineFactorY = 1.0f;

        scaleX = lineFactorX;
        shearX = lineAngle;
        shearY = lineAngle;
        scaleY = lineFactorY;
        translateX = offsetX;
        translateY = offsetY;
        if (offsetX == 0.0f && offsetY == 0.0f) {
            transformType = 0;
            transformFlags = 0;
        } else {
            transformType = 1;
            transformFlags = 1;
        }
    }

    /**
     * Compares the six coefficients with float !=, so 0.0 equals -0.0 and a NaN coefficient never
     * matches; transformType is not compared. The loop runs once and leaves at the first mismatch.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;

        if (!(other instanceof Transform2D)) {
            return (result);
        } else {
            Transform2D that = (Transform2D) other;
            while (true) {
                if (scaleX != that.scaleX) {
                    break;
                }
                if (shearX != that.shearX) {
                    break;
                }
                if (translateX != that.translateX) {
                    break;
                }
                if (shearY != that.shearY) {
                    break;
                }
                if (scaleY != that.scaleY) {
                    break;
                }
                if (translateY != that.translateY) {
                    break;
                }
                result = true;
                break;
            }
            return (result);
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public void transformPoints(float[] ptsSrc, int srcOff, float[] ptsDst, int dstOff, int numPts) {
        float tmpX;
        float tmpY;
        float tmpShearX;
        float tmpShearY;
        float tmpTranslateX;
        float tmpTranslateY;
        float tmpScaleX;
        float tmpScaleY;

        // overlapping ranges in the same array: copy first, then transform in place
        if (ptsDst == ptsSrc && dstOff > srcOff && dstOff < srcOff + numPts * 2) {
            // When dstOff lies inside the source range, a forward loop would overwrite source
            // points before reading them. For example, srcOff 0, dstOff 2 and numPts 3 move floats
            // 0 to 5 to positions 2 to 7, and the switch then reads and writes from 2.
            System.arraycopy(ptsSrc, srcOff, ptsDst, dstOff, numPts * 2);
            srcOff = dstOff;
        }
        switch (transformType) {
        case 0:
			// The identity case only copies, and skips even that when both ranges are the same.
			if (ptsSrc != ptsDst || srcOff != dstOff) {
				System.arraycopy(ptsSrc, srcOff, ptsDst, dstOff, numPts * 2);
			}
			return;

        case 1:
			tmpTranslateX = this.translateX;
			tmpTranslateY = this.translateY;
			while (--numPts >= 0) {
				tmpX = ptsSrc[srcOff++];
				ptsDst[dstOff++] = tmpX + tmpTranslateX;
				tmpY = ptsSrc[srcOff++];
				ptsDst[dstOff++] = tmpY + tmpTranslateY;
			}
			return;

        case 2:
			tmpScaleX = this.scaleX;
			tmpScaleY = this.scaleY;
			while (--numPts >= 0) {
				tmpX = ptsSrc[srcOff++];
				ptsDst[dstOff++] = tmpX * tmpScaleX;
				tmpY = ptsSrc[srcOff++];
				ptsDst[dstOff++] = tmpY * tmpScaleY;
			}
			return;

        case 3:
            tmpScaleX = this.scaleX;
            tmpTranslateX = this.translateX;
            tmpScaleY = this.scaleY;
            tmpTranslateY = this.translateY;
            while (--numPts >= 0) {
                tmpX = ptsSrc[srcOff++];
                ptsDst[dstOff++] = tmpX * tmpScaleX + tmpTranslateX;
                tmpY = ptsSrc[srcOff++];
                ptsDst[dstOff++] = tmpY * tmpScaleY + tmpTranslateY;
            }
            return;

        // Shear only: each output takes the other input coordinate, so both inputs are read before
        // either output is written.
        case 4:
            tmpShearX = this.shearX;
            tmpShearY = this.shearY;
            while (--numPts >= 0) {
                tmpX = ptsSrc[srcOff++];
                tmpY = ptsSrc[srcOff++];
                ptsDst[dstOff++] = tmpY * tmpShearX;
                ptsDst[dstOff++] = tmpX * tmpShearY;
            }
            return;

        case 5:
            tmpShearX = this.shearX;
            tmpTranslateX = this.translateX;
            tmpShearY = this.shearY;
            tmpTranslateY = this.translateY;
            while (--numPts >= 0) {
                tmpX = ptsSrc[srcOff++];
                tmpY = ptsSrc[srcOff++];
                ptsDst[dstOff++] = tmpY * tmpShearX + tmpTranslateX;
                ptsDst[dstOff++] = tmpX * tmpShearY + tmpTranslateY;
            }
            return;

        case 6:
            tmpScaleX = this.scaleX;
            tmpShearX = this.shearX;
            tmpShearY = this.shearY;
            tmpScaleY = this.scaleY;
            while (--numPts >= 0) {
                tmpX = ptsSrc[srcOff++];
                tmpY = ptsSrc[srcOff++];
                ptsDst[dstOff++] = tmpScaleX * tmpX + tmpShearX * tmpY;
                ptsDst[dstOff++] = tmpX * tmpShearY + tmpY * tmpScaleY;
            }
            return;

        case 7:
            tmpScaleX = this.scaleX;
            tmpShearX = this.shearX;
            tmpTranslateX = this.translateX;
            tmpShearY = this.shearY;
            tmpScaleY = this.scaleY;
            tmpTranslateY = this.translateY;
            while (--numPts >= 0) {
                tmpX = ptsSrc[srcOff++];
                tmpY = ptsSrc[srcOff++];
                ptsDst[dstOff++] = tmpScaleX * tmpX + tmpShearX * tmpY + tmpTranslateX;
                ptsDst[dstOff++] = tmpX * tmpShearY + tmpY * tmpScaleY + tmpTranslateY;
            }
            return;

        default:
            throwBadState();
        }
    }

}
