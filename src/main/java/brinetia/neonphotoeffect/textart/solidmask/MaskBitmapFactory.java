/*
 * Builds standalone shape, line, curve, heart and text bitmaps from a size alone, and derives
 * masked, faded, recolored or combined copies of a source bitmap. Most mask methods draw a black
 * shape into a mask the size of the source, or with colorful2with1 clear that shape out of a white
 * fill, copy the source into a fresh result, then draw the mask over it with DST_IN at the given
 * alpha so only source pixels under opaque mask areas survive. Each allocation retries with
 * RGB_565 after an OutOfMemoryError and returns null on any other exception. Standalone methods
 * paint in the static paintColor, so callers set it first. The three random-curve methods share
 * static curve fields, so isNewValues false redraws whatever points an earlier call of any of them
 * chose.
 */
package brinetia.neonphotoeffect.textart.solidmask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.util.ArrayList;
import java.util.Random;

/**
 Produces shape bitmaps and masked copies of bitmaps.
 */
public class MaskBitmapFactory {
    /**
     * Fills one of eight half-bitmap regions with paintColor; type picks the region and (x, y) is
     * an absolute control point that bends the cutting edge into a quadratic curve. Types: 0
     * lower-left triangle, 1 left half, 2 upper-left triangle, 3 top half, 4 upper-right triangle,
     * 5 right half, 6 lower-right triangle, 7 bottom half. Any other type leaves the path empty,
     * so nothing is drawn on the bitmap.
     */
    public static Bitmap createCutShape(int width, int height, int type, int x, int y) {
        Bitmap bitmap = null;
        // hw and hh use integer division, so an odd size puts the half line on the lower pixel: a
        // width of 301 cuts at x 150.
        int hw = width / 2;
        int hh = height / 2;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError is retried once with RGB_565, which needs two bytes a pixel
            // instead of four but has no alpha channel; if that retry also fails, the error leaves
            // the method, because a throw inside a catch block is not handled by its sibling
            // catch.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            // Any other exception, such as the IllegalArgumentException createBitmap throws for a
            // zero or negative size, returns null because bitmap has not been assigned yet.
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // paintColor is static and shared, so the color is whatever the last caller set, white if
        // nobody set it.
        paint.setColor(paintColor);
        Path path = new Path();
        path.reset();
        switch (type) {
            case 0:
                path.moveTo(0, 0);

                // Exactly (0, 0) means a straight diagonal; any other point turns the diagonal
                // into a quadratic curve from (0, 0) to (width, height) pulled toward (x, y).
                // Because of this test, (0, 0) itself can never act as a curve control.
                if (x == 0 && y == 0)
                    path.lineTo(width, height);
                else
                    path.quadTo(x, y, width, height);

                path.lineTo(0, height);
                break;
            case 1:
                path.moveTo(0, 0);
                path.lineTo(hw, 0);
                if (x == 0 && y == 0)
                    path.lineTo(hw, height);
                else
                    path.quadTo(x, y, hw, height);
                path.lineTo(0, height);
                break;
            case 2:
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                if (x == 0 && y == 0)
                    path.lineTo(0, height);
                else
                    path.quadTo(x, y, 0, height);
                break;

            case 3:
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                path.lineTo(width, hh);
                if (x == 0 && y == 0)
                    path.lineTo(0, hh);
                else
                    path.quadTo(x, y, 0, hh);
                break;

            case 4:
                path.moveTo(0, 0);
                if (x == 0 && y == 0)
                    path.lineTo(width, height);
                else
                    path.quadTo(x, y, width, height);
                path.lineTo(width, 0);
                break;
            case 5:
                path.moveTo(hw, 0);
                if (x == 0 && y == 0)
                    path.lineTo(hw, height);
                else
                    path.quadTo(x, y, hw, height);
                path.lineTo(width, height);
                path.lineTo(width, 0);
                break;
            case 6:
                path.moveTo(width, 0);
                if (x == 0 && y == 0)
                    path.lineTo(0, height);
                else
                    path.quadTo(x, y, 0, height);
                path.lineTo(width, height);
                break;
            case 7:
                path.moveTo(0, hh);
                if (x == 0 && y == 0)
                    path.lineTo(width, hh);
                else
                    path.quadTo(x, y, width, hh);
                path.lineTo(width, height);
                path.lineTo(0, height);
                break;
        }

        // close() adds the last edge back to the start point; type 2, for example, ends at (0,
        // height) and returns straight up the left side to (0, 0).
        path.close();

        // The paint keeps the default FILL style, so the closed region is filled solid rather than
        // outlined.
        canvas.drawPath(path, paint);
        return bitmap;
    }


    // Creates rotated rectangle bitmap
    public static Bitmap createRotatedRect(int width, int height, int x, int y, int strokeWidth,
                                           int margin, int angle) {
        // Draws a rectangle inset by margin on every side, then rotates it by angle degrees about
        // a pivot moved from the center by (x, y); x and y shift only the pivot, never the
        // unrotated rectangle. strokeWidth 0 keeps the default fill, any other value draws an
        // outline of that width.
        Bitmap bitmap = null;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        // Example: width 400, height 300, x 10 and y -20 give the pivot (210, 130).
        int startX = halfWidth + x;
        int startY = halfHeight + y;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();
        path.reset();
        // The corners are (margin, margin) and (width - margin, height - margin); for 400 by 300
        // with margin 20 that is (20, 20) to (380, 280), and margin 0 makes the rectangle the
        // whole bitmap.
        path.moveTo(margin * 1 + 0, margin * 1 + 0);
        path.lineTo(1 * width - margin, margin * 1 + 0);
        path.lineTo(1 * width - margin, height - margin * 1);
        path.lineTo(margin * 1 + 0, height - margin * 1);
        path.close();

        // Matrix.setRotate takes degrees, and a positive angle turns clockwise on screen because
        // the y axis points down; angle 0 skips the transform.
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, startX, startY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        return bitmap;
    }

    // Creates repeated lines bitmap
    public static Bitmap createRepeatedLines(int width, int height, int x, int y, int strokeWidth,
                                             int sl, int sn, int gap) {
        // Strokes one straight line in paintColor and, when sn is not 1, extra copies shifted
        // alternately to either side by the spacing g2. sl chooses the line: 0 main diagonal, 1
        // vertical at hw + x, 2 anti-diagonal, 3 horizontal at hh + y; any other sl leaves the
        // path empty and the steps at 0. x matters only for sl 1 and y only for sl 3.
        Bitmap bitmap = null;
        int hw = width / 2;
        int hh = height / 2;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();
        path.reset();
        float xStep = 0, yStep = 0;
        // Spacing grows with both stroke and gap: strokeWidth 4 and gap 5 give 4 * (5 / 10 + 1) =
        // 6 pixels per step, and gap 0 gives a step equal to the stroke width.
        float g2 = strokeWidth * (gap / 10f + 1);
        if (sl == 0) {
            path.moveTo(0, 0);
            path.lineTo(width, height);
            // For the main diagonal the step is (-g2, g2), moving each copy down and to the left,
            // off the line rather than along it.
            xStep = -g2;
            yStep = g2;
        }
        if (sl == 1) {
            path.moveTo(hw + x, 0);
            path.lineTo(hw + x, height);
            xStep = g2;
        }
        if (sl == 2) {
            path.moveTo(width, 0);
            path.lineTo(0, height);
            // For the anti-diagonal the step is (g2, g2), moving each copy down and to the right,
            // again off the line.
            xStep = g2;
            yStep = g2;
        }
        if (sl == 3) {
            path.moveTo(0, hh + y);
            path.lineTo(width, hh + y);
            yStep = g2;
        }

        canvas.drawPath(path, paint);

        // sn 1 gives a single line; sn 0 or below also leaves just the first line, because the
        // loop below then runs no times.
        if (sn != 1) {
            Matrix matrix = new Matrix();
            boolean k = true;
            matrix.setTranslate(xStep, yStep);
            // path.transform changes the path in place, so each translate adds to the earlier
            // ones. With step s: i 0 moves 0 and redraws the original, i 1 moves -s (net -s), i 2
            // moves +2s (net +s), i 3 moves -3s (net -2s), i 4 moves +4s (net +2s). The copies
            // thus fan out alternately on both sides of the first line.
            for (int i = 0; i < sn; i++) {
                if (k) {
                    matrix.setTranslate(i * xStep, i * yStep);
                    k = false;
                } else {
                    matrix.setTranslate(-i * xStep, -i * yStep);
                    k = true;
                }
                path.transform(matrix);
                canvas.drawPath(path, paint);
            }
        }
        return bitmap;
    }

    // Creates star polygon bitmap
    public static Bitmap createStarPolygon(int width, int height, int x, int y, int radius,
                                           int strokeWidth, int pointCount, int innerRadius,
                                           int smooth, int angle) {
        // Draws in paintColor a star, a regular polygon or a circle centered at (width / 2 + x,
        // height / 2 + y). pointCount 0 gives a circle of radius; otherwise innerRadius 0 gives a
        // polygon with pointCount corners and a nonzero innerRadius a star with pointCount tips.
        // smooth rounds corners, angle turns the shape in degrees about its center, and a nonzero
        // strokeWidth outlines instead of filling.
        Bitmap bitmap = null;

        int startX = width / 2 + x;
        int startY = height / 2 + y;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();
        if (pointCount != 0) {

            // CornerPathEffect replaces each sharp corner with an arc of radius smooth; it is set
            // only inside this branch, so the circle case ignores smooth.
            if (smooth != 0)
                paint.setPathEffect(new CornerPathEffect(smooth));
            if (innerRadius != 0) {
                // The step between tips is 2π / pointCount radians: 5 points give 72 degrees, and
                // each inner vertex sits half a step after its tip, at 36, 108 and so on.
                double step = 2 * (Math.PI) / pointCount;
                path.reset();
                // The first tip sits at angle 0, straight right of the center at (startX + radius,
                // startY); later angles run clockwise on screen because y grows downward.
                path.moveTo((float) (startX + radius * Math.cos(0)),
                        (float) (startY + radius * Math.sin(0)));
                path.lineTo((float) (startX + innerRadius * Math.cos(0 + step / 2)),
                        (float) (startY + innerRadius * Math.sin(0 + step / 2)));
                // Each pass adds one outer tip and the inner notch after it, so the closed path
                // has 2 * pointCount vertices, and close() joins the last notch back to the first
                // tip.
                for (int i = 1; i < pointCount; i++) {

                    path.lineTo((float) (startX + radius * Math.cos(i * step)),
                            (float) (startY + radius * Math.sin(i * step)));
                    path.lineTo(
                            (float) (startX + innerRadius * Math.cos(i * step + step / 2)),
                            (float) (startY + innerRadius * Math.sin(i * step + step / 2)));
                }
                path.close();
            } else {
                // With innerRadius 0 only outer points are joined: pointCount 3 gives a triangle,
                // 4 a diamond with corners on the axes, 1 a single point and 2 a flat line.
                double step = 2 * (Math.PI) / pointCount;
                path.reset();
                path.moveTo((float) (startX + radius * Math.cos(0)),
                        (float) (startY + radius * Math.sin(0)));
                for (int i = 1; i < pointCount; i++) {
                    path.lineTo((float) (startX + radius * Math.cos(i * step)),
                            (float) (startY + radius * Math.sin(i * step)));
                }
                path.close();
            }
            // The rotation pivots on the shape's own center, so the shape spins in place.
            if (angle != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(angle, startX, startY);
                path.transform(matrix);
            }
        } else {
            // The circle branch uses only the center and radius; smooth and angle have no effect
            // here.
            path.addCircle(startX, startY, radius, Path.Direction.CCW);

        }
        canvas.drawPath(path, paint);
        return bitmap;
    }

    // Creates heart bitmap placed by the landmarks of each entry, or a plain heart without entries
    public static Bitmap createLandmarkHeart(int width, int height, int x, int y, int strokeWidth,
                                             int radius, int angle, SparseArray<Face> faces, boolean faceDetectionDisabled) {
        // Draws one heart per detected face whose nose-base and both eye positions are found,
        // sizing each heart by the eye distance and tilting it by the eye line; without usable
        // faces it returns createHeartShape's plain heart at the given offsets. For faces, radius
        // and angle are overwritten per face, so the caller's values only reach the plain heart
        // and level-eyed faces.
        Bitmap bitmap = null;
        Path path = new Path();
        // startX and startY begin at the shifted center and are overwritten by landmarks below;
        // they are not reset between faces, so a face without a nose base keeps the x of the face
        // before it.
        int startX = width / 2 + x;
        int startY = height / 2 + y;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // A null array discards the bitmap allocated above and returns a fresh plain heart from
        // createHeartShape, which paints with the same paintColor.
        if (faces == null)
            bitmap = createHeartShape(width, height, x, y, strokeWidth, radius, angle);
        else {
            // faceDetectionDisabled true ignores the entries and gives the same plain heart as a
            // null or empty array.
            if (faces.size() == 0 || faceDetectionDisabled) {
                bitmap = createHeartShape(width, height, x, y, strokeWidth, radius, angle);
            } else {

                // All faces draw onto the same canvas, so several faces give several hearts in one
                // bitmap, overlapping where the faces do.
                for (int j = 0; j < faces.size(); j++) {
                    // x5 and y5 receive the LEFT_EYE position and x4 and y4 the RIGHT_EYE
                    // position; 0 doubles as the value for not found.
                    int x4 = 0, y4 = 0, x5 = 0, y5 = 0;
                    // landmark 6 gives the heart's x, landmarks 4 and 10 its size and tilt
                    for (Landmark landmark : faces.valueAt(j).getLandmarks()) {

                        // Landmark positions are floats and are truncated toward zero by the int
                        // cast, so 120.9 becomes 120.
                        switch (landmark.getType()) {
                            case Landmark.NOSE_BASE:
                                startX = (int) landmark.getPosition().x;
                                break;
                            case Landmark.LEFT_EYE:

                                x5=(int)landmark.getPosition().x;
                                y5= (int) landmark.getPosition().y;
                                break;
                            case Landmark.RIGHT_EYE:
                               x4=(int)landmark.getPosition().x;
                               y4=(int)landmark.getPosition().y;
                                break;

                        }
                    }

                    // A missing landmark, or one lying exactly on x or y 0, makes the whole method
                    // return a fresh plain heart at once; hearts already drawn for earlier faces
                    // are not part of that returned bitmap.
                    if (startX == 0 || x5==0  || y5==0 || x4==0 || y4==0) {
                        return createHeartShape(width, height, x, y, strokeWidth, radius, angle);
                    } else {

                        int h;

                        // dx is left-eye x minus right-eye x; it feeds the angle below, where its
                        // sign decides whether the tilt comes out under or over 90 degrees.
                        int dx=x5-x4;

                        // The branches take the higher eye, the one with the smaller y, as the
                        // heart's top line and sign the tilt: a lower left eye yields a positive,
                        // clockwise angle, a lower right eye a negative one, and level eyes give
                        // angle 0 with radius left as it was.
                        if (y5>y4)  {
                            int dy = (y5 - y4);
                           // l is the eye distance and becomes the heart's radius: right eye (200,
                           // 300) and left eye (230, 340) give dx 30, dy 40 and l 50, so radius 50
                           // with the top line at y 300.
                           double l = Math.sqrt((dx * dx)
                                     + (dy * dy));
                            startY = y4;
                            h = (int) l;
                            radius = h;
                            // Since l squared equals dx squared plus dy squared, the numerator is
                            // 2 * dx * dx and cosangle reduces to dx / l; with dx 30 and l 50 that
                            // is 0.6, and acos gives theta 0.927 radians.
                            double cosangle = (dx * dx + l * l - dy * dy) / (l * (2 * dx));
                            double theta = Math.acos(cosangle);
                            // theta turned into degrees is passed to Matrix.setRotate. The 0.927
                            // above gives (int) 53.13 = 53.
                            angle = (int) Math.toDegrees(theta);

                        } else if(y5<y4) {
                            // Mirror case: the right eye is lower, so the left eye's y becomes the
                            // top line and the same angle is negated, turning the heart
                            // counter-clockwise.
                            int dy = (y4 - y5);
                            double l = Math.sqrt((dx * dx)
                                    + (dy * dy));
                            startY = y5;
                            h = (int) l;
                            radius = h;
                            double cosangle = (dx * dx + l * l - dy * dy) / (l * (2 * dx));
                            double theta = Math.acos(cosangle);
                            angle = (int) -Math.toDegrees(theta);
                        }

                        else{
                            // Level eyes: no tilt, and radius stays whatever the caller or an
                            // earlier face left in it.
                            startY = y5;
                            angle=0;
                        }


                        path.reset();
                        // The heart is built from thirteen quadratic curves scaled by radius
                        // around (startX, startY): its end points reach 1.15 * radius to each side
                        // and run from 0.15 * radius above startY to 0.5 * radius below, so radius
                        // 50 gives a shape about 115 pixels wide.
                        path.moveTo(startX, startY + 0.06f * radius);
                        path.quadTo(startX - 0.13f * radius, startY + 0.06f * radius, startX - 0.2f * radius, startY + 0.3f * radius);
                        path.quadTo(startX - 0.26f * radius, startY + 0.66f * radius, startX - 0.9f * radius, startY + 0.5f * radius);
                        path.quadTo(startX - 1.1f * radius, startY + 0.4f * radius, startX - 1.1f * radius, startY);
                        path.quadTo(startX - 1.1f * radius, startY - 0.04f * radius, startX - 1.15f * radius, startY - 0.05f * radius);
                        path.quadTo(startX - 1.17f * radius, startY - 0.10f * radius, startX - 1.15f * radius, startY - 0.15f * radius);
                        path.quadTo(startX - 0.6f * radius, startY - 0.25f * radius, startX - 0.2f * radius, startY - 0.15f * radius);
                        path.quadTo(startX, startY - 0.10f * radius, startX + 0.2f * radius, startY - 0.15f * radius);
                        path.quadTo(startX + 0.6f * radius, startY - 0.25f * radius, startX + 1.15f * radius, startY - 0.15f * radius);
                        path.quadTo(startX + 1.17f * radius, startY - 0.10f * radius, startX + 1.15f * radius, startY - 0.05f * radius);
                        path.quadTo(startX + 1.1f * radius, startY - 0.04f * radius, startX + 1.1f * radius, startY);
                        path.quadTo(startX + 1.1f * radius, startY + 0.4f * radius, startX + 0.9f * radius, startY + 0.5f * radius);
                        path.quadTo(startX + 0.26f * radius, startY + 0.66f * radius, startX + 0.2f * radius, startY + 0.3f * radius);
                        path.quadTo(startX + 0.13f * radius, startY + 0.06f * radius, startX, startY + 0.06f * radius);
                        path.close();

                        // The rotation pivots on (startX, startY), the nose-base x on the higher
                        // eye's line, so the heart turns about that point rather than about its
                        // own middle.
                        if (angle != 0) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(angle, startX, startY);
                            path.transform(matrix);
                        }



                        canvas.drawPath(path, paint);

                    }
                }

            }
        }
        return bitmap;
    }

    // Creates random curve bitmap
    public static Bitmap createRandomCurve(int width, int height, int strokeWidth, int type,
                                           int segmentLength, int deviation, boolean isNewValues) {
        // Strokes one cubic Bézier in paintColor, roughened by DiscretePathEffect: type 0 runs
        // from the top edge to the bottom edge, type 1 from the left edge to the right edge, and
        // any other type draws nothing. The end points and both control points come from the
        // shared static curve fields, which only a call with isNewValues true refreshes.
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // DiscretePathEffect cuts the path into pieces about segmentLength long and shifts their
        // ends sideways by up to deviation, giving a jagged stroke instead of a smooth one.
        paint.setPathEffect(new DiscretePathEffect(segmentLength, deviation));
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // if true, generates new control points of bezier curve
        if (isNewValues) {
            // Each coordinate is uniform in 0 to width - 1 or 0 to height - 1. Both coordinates of
            // every point are drawn, although type 0 reads only the x of start and finish and type
            // 1 only their y, so a later call with the other type still finds values in range.
            Random r = new Random();
            curveStartY = r.nextInt(height);
            curveStartX = r.nextInt(width);

            curveFinishY = r.nextInt(height);
            curveFinishX = r.nextInt(width);

            curveControlY1 = r.nextInt(height);
            curveControlX1 = r.nextInt(width);

            curveControlY2 = r.nextInt(height);
            curveControlX2 = r.nextInt(width);
        }
        Path path = new Path();
        path.reset();
        // Every control point lies inside the bitmap, and a cubic Bézier stays within the hull of
        // its points, so the curve itself stays inside apart from the stroke width and the jitter.
        switch (type) {
            case 0:
                path.moveTo(curveStartX, 0);
                path.cubicTo(curveControlX1, curveControlY1, curveControlX2, curveControlY2, curveFinishX, height);
                break;
            case 1:
                path.moveTo(0, curveStartY);
                path.cubicTo(curveControlX1, curveControlY1, curveControlX2, curveControlY2, width, curveFinishY);
                break;
        }
        canvas.drawPath(path, paint);
        return bitmap;
    }

    // Creates text bitmap
    public static Bitmap createTextBitmap(int width, int height, String text, int x, int y, int textSize, Typeface typeface,
                                          int thicknessIndex, int angle, int textAlignment) {
        // Draws text in paintColor, split into lines at the system line separator; (width / 2 + x)
        // is the alignment anchor, the first baseline sits near the vertical middle moved by y,
        // and the block rotates by angle degrees about that first anchor point. thicknessIndex 0
        // fills the glyphs; any other value strokes their outlines at that width.
        Bitmap bitmap = null;
        // On Android the separator is the single character \n, which the + 1 in the split below
        // steps over.
        String newLine = System.getProperty("line.separator");
        // startX is the point the alignment refers to: LEFT begins the text there, CENTER centers
        // it on it and RIGHT ends it there.
        int startX = width / 2 + x;
        ArrayList<String> txtGel = new ArrayList<String>();
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        paint.setTextSize(textSize);
        // aligning text
        switch (textAlignment) {
            case 0:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 1:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case 2:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
        }
        // setting typeface
        paint.setTypeface(typeface);
        if (thicknessIndex != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thicknessIndex);

        // z counts the separators found and so ends as the index of the last entry in txtGel;
        // single-line text keeps z 0 and never uses txtGel.
        int z = 0;

        // if text has several lines, fills array list with lines
        if (text.contains(newLine)) {
            // Each pass moves the text before the first separator into txtGel and keeps the rest:
            // A\nB\nC adds A and B with z 2, and the tail C is added after the loop.
            while (text.contains(newLine)) {
                txtGel.add(text.substring(0, text.indexOf(newLine)));
                text = text.substring(text.indexOf(newLine) + 1);
                z++;
            }
            // The tail is added even when empty, so text ending with a separator gets a trailing
            // blank line.
            txtGel.add(text);
        }

        // drawing text in center
        float descent = paint.descent();
        float ascent = paint.ascent();
        float textHeight = descent + ascent;
        // The baseline is half the canvas height plus y minus half of textHeight: for a
        // 600-pixel-high bitmap, y 0 and textHeight -21 that is 300 + 10.5, cast down to 310; an
        // odd height is halved downward first.
        int startY = (int) ((canvas.getHeight() / 2) + y - (textHeight / 2));

        // save and restore bracket the rotation so it affects only the text; the pivot is the
        // first line's anchor, so later lines turn around that same point.
        canvas.save();
        canvas.rotate(angle, startX, startY);
        if (z != 0) {
            // Lines go downward from the first: subtracting 2 * textHeight, a negative number,
            // adds twice the text height per line, 42 pixels in the example above.
            for (int i = 0; i <= z; i++) {
                canvas.drawText(txtGel.get(i), startX, startY, paint);
                startY -= 2 * (textHeight);
            }
        } else
            canvas.drawText(text, startX, startY, paint);
        canvas.restore();
        return bitmap;
    }

    // Adjusts brightness of bitmap
    public static Bitmap adjustBrightness(Bitmap bmp, int progress) {
        // progress maps linearly to an offset added to red, green and blue: (progress - 25) * 10 -
        // 5, so progress 25 gives -5, 30 gives 45 and 0 gives -255. The filter clamps each channel
        // to 0..255 and leaves alpha unchanged.
        int add = (progress - 25) * 10;
        add -= 5;
        Bitmap changedBitmap = null;
        int imgWidth = bmp.getWidth();
        int imgHeight = bmp.getHeight();
        try {
            // The shifted pixels go into a new bitmap of the same size; bmp itself is only read.
            changedBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            changedBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Rows give the output R, G, B and A from the inputs R, G, B, A and a constant; the
        // identity diagonal with add in the last column shifts only the three color channels.
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        1, 0, 0, 0, add,
                        0, 1, 0, 0, add,
                        0, 0, 1, 0, add,
                        0, 0, 0, 1, 0});
        Canvas canvasResult = new Canvas(changedBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Drawing through the color filter writes every shifted pixel into changedBitmap in one
        // pass.
        canvasResult.drawBitmap(bmp, 0, 0, paint);
        return changedBitmap;
    }

    // Fades bitmap along a linear gradient
    public static Bitmap applyLinearFade(Bitmap sourceBmp, int alpha, int type) {

        // Fades the source along one of eight directions: a mask is filled with a linear gradient
        // from transparent to opaque black, and DST_IN then scales each source pixel's alpha by
        // the mask's alpha at that spot and by alpha / 255.
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();
        try {

            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint grPaint = new Paint();
        int x0 = 0;
        int y0 = 0;
        int x1 = 0;
        int y1 = 0;
        Shader grShader = null;
        // type picks the start (x0, y0) and end (x1, y1); the source is hidden at the start and
        // kept at the end. 0 top to bottom, 1 top-right to bottom-left, 2 right to left, 3
        // bottom-right to top-left, 4 bottom to top, 5 bottom-left to top-right, 6 left to right,
        // 7 and any other value top-left to bottom-right.
        switch (type) {

            case 0:
                y0 = 0;
                y1 = h;
                x0 = 0;
                x1 = 0;
                break;
            case 1:
                y0 = 0;
                y1 = h;
                x0 = w;
                x1 = 0;
                break;
            case 2:
                y0 = 0;
                y1 = 0;
                x0 = w;
                x1 = 0;
                break;
            case 3:
                y0 = h;
                y1 = 0;
                x0 = w;
                x1 = 0;
                break;
            case 4:
                y0 = h;
                y1 = 0;
                x0 = 0;
                x1 = 0;
                break;
            case 5:
                y0 = h;
                y1 = 0;
                x0 = 0;
                x1 = w;
                break;
            case 6:
                y0 = 0;
                y1 = 0;
                x0 = 0;
                x1 = w;
                break;
            case 7:
                y0 = 0;
                y1 = h;
                x0 = 0;
                x1 = w;
                break;
            default:
                y0 = 0;
                y1 = h;
                x0 = 0;
                x1 = w;
                break;

        }
        // MIRROR tiling reflects the gradient beyond its end points, but these lie on the bitmap's
        // edges or corners, so every pixel falls between them and sees a single ramp.
        grShader = new LinearGradient(x0, y0, x1, y1, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.MIRROR);
        grPaint.setShader(grShader);
        // drawPaint covers the whole mask with the gradient.
        canvas.drawPaint(grPaint);

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        // Paint alpha scales the mask's alpha during the composite: with alpha 128, a pixel at the
        // gradient's opaque end keeps about half of its own alpha.
        grPaint.setAlpha(alpha);
        // DST_IN keeps the destination, the copied source, multiplied by the mask's alpha and
        // ignores the mask's color, so only the mask's transparency matters.
        grPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, grPaint);
        return result;
    }

    // Applies random dots mask to bitmap
    public static Bitmap applyRandomDots(Bitmap sourceBmp, int length, int dotCount, int alpha) {
        // Keeps the source only inside dotCount randomly placed soft circles, each with random
        // alpha 0..254, random blur 0..49 and random radius below length. A new Random is made per
        // call, so the pattern changes on every call.
        Random r = new Random();
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();
        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        int x, y, l;
        // length must be at least 1 whenever dotCount is positive, because Random.nextInt throws
        // IllegalArgumentException for a bound of 0 or less.
        for (int i = 0; i < dotCount; i++) {
            paint.setAlpha(r.nextInt(255));
            // A shadow radius of 0 removes the shadow layer, so some dots come out with hard
            // edges.
            paint.setShadowLayer(r.nextInt(50), 0, 0, Color.BLACK);
            x = r.nextInt(w);
            y = r.nextInt(h);
            l = r.nextInt(length);
            canvas.drawCircle(x, y, l, paint);
        }
        // reset() drops the last dot's alpha and shadow before the paint is reused for the
        // composite.
        paint.reset();
        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAlpha(alpha);
        canvasResult.drawBitmap(mask, 0, 0, paint);

        return result;
    }

    // Applies cut shape mask to bitmap
    public static Bitmap applyShapeShadow(Bitmap sourceBmp, int type, int x, int y, int shadowLength, int alpha) {
        // Draws the eight half-bitmap regions of createCutShape in black on a mask the size of the
        // source, with the same type codes and control point rule, optionally blurring the edge
        // with a shadow of radius shadowLength, and keeps the source only where that mask is
        // opaque.
        Bitmap result = null, mask = null;
        int width = sourceBmp.getWidth();
        int height = sourceBmp.getHeight();
        int hw = width / 2;
        int hh = height / 2;
        try {
            mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // The shadow is black like the fill and has no offset, so it widens the region into a soft
        // fringe instead of casting a displaced copy.
        if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);
        Path path = new Path();
        path.reset();
        switch (type) {
            case 0:
                path.moveTo(0, 0);

                if (x == 0 && y == 0)
                    path.lineTo(width, height);
                else
                    path.quadTo(x, y, width, height);

                path.lineTo(0, height);
                break;
            case 1:
                path.moveTo(0, 0);
                path.lineTo(hw, 0);
                if (x == 0 && y == 0)
                    path.lineTo(hw, height);
                else
                    path.quadTo(x, y, hw, height);
                path.lineTo(0, height);
                break;
            case 2:
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                if (x == 0 && y == 0)
                    path.lineTo(0, height);
                else
                    path.quadTo(x, y, 0, height);
                break;

            case 3:
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                path.lineTo(width, hh);
                if (x == 0 && y == 0)
                    path.lineTo(0, hh);
                else
                    path.quadTo(x, y, 0, hh);
                break;

            case 4:
                path.moveTo(0, 0);
                if (x == 0 && y == 0)
                    path.lineTo(width, height);
                else
                    path.quadTo(x, y, width, height);
                path.lineTo(width, 0);
                break;
            case 5:
                path.moveTo(hw, 0);
                if (x == 0 && y == 0)
                    path.lineTo(hw, height);
                else
                    path.quadTo(x, y, hw, height);
                path.lineTo(width, height);
                path.lineTo(width, 0);
                break;
            case 6:
                path.moveTo(width, 0);
                if (x == 0 && y == 0)
                    path.lineTo(0, height);
                else
                    path.quadTo(x, y, 0, height);
                path.lineTo(width, height);
                break;
            case 7:
                path.moveTo(0, hh);
                if (x == 0 && y == 0)
                    path.lineTo(width, hh);
                else
                    path.quadTo(x, y, width, hh);
                path.lineTo(width, height);
                path.lineTo(0, height);
                break;
        }

        path.close();
        canvas.drawPath(path, paint);
        // reset() drops the shadow so it does not apply to the composite draw below.
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    // Applies star mask to bitmap
    public static Bitmap applyStarMask(Bitmap sourceBmp, int x, int y, int radius, int strokeWidth, int pointCount, int innerRadius, int smooth, int angle, boolean colorful2with1, int shadowLength, int alpha) {
        // Draws the createStarPolygon shape into a mask the size of the source and uses it to cut
        // the source. With colorful2with1 the mask is white and the shape is cleared from it, so
        // the source survives everywhere except inside the shape; otherwise only the shape's area
        // is kept, with an optional blurred edge.
        Bitmap result = null, mask = null;
        int startX = sourceBmp.getWidth() / 2 + x;
        int startY = sourceBmp.getHeight() / 2 + y;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();
        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        // CLEAR writes transparent pixels whatever the paint color, so every stroke or fill drawn
        // with this paint becomes a hole in the white mask; the shadow option is skipped in this
        // branch.
        if (colorful2with1) {
            canvas.drawColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);

        paint.setColor(Color.BLACK);
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();
        if (pointCount != 0) {

            if (smooth != 0)
                paint.setPathEffect(new CornerPathEffect(smooth));
            if (innerRadius != 0) {

                double step = 2 * (Math.PI) / pointCount;
                path.reset();
                path.moveTo((float) (startX + radius * Math.cos(0)), (float) (startY + radius * Math.sin(0)));
                path.lineTo((float) (startX + innerRadius * Math.cos(0 + step / 2)), (float) (startY + innerRadius * Math.sin(0 + step / 2)));
                for (int i = 1; i < pointCount; i++) {

                    path.lineTo((float) (startX + radius * Math.cos(i * step)), (float) (startY + radius * Math.sin(i * step)));
                    path.lineTo((float) (startX + innerRadius * Math.cos(i * step + step / 2)), (float) (startY + innerRadius * Math.sin(i * step + step / 2)));
                }
                path.close();

            } else {

                double step = 2 * (Math.PI) / pointCount;
                path.reset();
                path.moveTo((float) (startX + radius * Math.cos(0)), (float) (startY + radius * Math.sin(0)));
                for (int i = 1; i < pointCount; i++) {
                    path.lineTo((float) (startX + radius * Math.cos(i * step)), (float) (startY + radius * Math.sin(i * step)));
                }
                path.close();
            }
            if (angle != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(angle, startX, startY);
                path.transform(matrix);
            }
        } else
            path.addCircle(startX, startY, radius, Path.Direction.CCW);

        canvas.drawPath(path, paint);
        // reset() leaves a plain paint, so only the alpha and DST_IN set next shape the composite.
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);

        return result;

    }

    // Applies repeated lines mask to bitmap
    public static Bitmap applyRepeatedLinesMask(Bitmap sourceBmp, int x, int y, int strokeWidth, int sl, int sn, int gap, boolean colorful2with1, int shadowLength, int alpha) {
        // Uses the createRepeatedLines pattern, in black at the source's size, as a mask: with
        // colorful2with1 the lines are cut out of a white mask so the source shows between them;
        // otherwise only the stripes keep the source, optionally with blurred edges. sl, sn and
        // gap behave as in createRepeatedLines.
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();
        int hw = w / 2;
        int hh = h / 2;

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        if (colorful2with1) {
            canvas.drawColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();
        path.reset();
        float xStep = 0, yStep = 0;
        float g2 = strokeWidth * (gap / 10f + 1);
        if (sl == 0) {
            path.moveTo(0, 0);
            path.lineTo(w, h);
            xStep = -g2;
            yStep = g2;
        }
        if (sl == 1) {
            path.moveTo(hw + x, 0);
            path.lineTo(hw + x, h);
            xStep = g2;
        }
        if (sl == 2) {
            path.moveTo(w, 0);
            path.lineTo(0, h);
            xStep = g2;
            yStep = g2;
        }
        if (sl == 3) {
            path.moveTo(0, hh + y);
            path.lineTo(w, hh + y);
            yStep = g2;
        }

        canvas.drawPath(path, paint);

        if (sn != 1) {
            Matrix matrix = new Matrix();
            boolean k = true;
            matrix.setTranslate(xStep, yStep);
            // Same in-place fan-out as in createRepeatedLines: net offsets 0, -s, +s, -2s, +2s and
            // so on.
            for (int i = 0; i < sn; i++) {
                if (k) {
                    matrix.setTranslate(i * xStep, i * yStep);
                    k = false;
                } else {
                    matrix.setTranslate(-i * xStep, -i * yStep);
                    k = true;
                }
                path.transform(matrix);
                canvas.drawPath(path, paint);
            }
        }
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    // Applies rotated rectangle mask to bitmap
    public static Bitmap applyRotatedRectMask(Bitmap sourceBmp, int x, int y, int strokeWidth, int margin, int angle, boolean colorful2with1, int shadowLength, int alpha) {
        // Keeps the source inside a margin-inset rectangle rotated by angle about the center moved
        // by (x, y), or with colorful2with1 everywhere except inside it. A nonzero strokeWidth
        // narrows the affected area to the rectangle's outline band.
        Bitmap result = null, mask = null;
        int startX = sourceBmp.getWidth() / 2 + x;
        int startY = sourceBmp.getHeight() / 2 + y;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        if (colorful2with1) {
            canvas.drawColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);

        paint.setColor(Color.BLACK);
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();
        path.reset();
        // With margin 0, angle 0 and a filled rectangle the mask covers the whole bitmap, so the
        // source passes through with only the alpha applied.
        path.moveTo(margin * 1 + 0, margin * 1 + 0);
        path.lineTo(1 * w - margin, margin * 1 + 0);
        path.lineTo(1 * w - margin, h - margin * 1);
        path.lineTo(margin * 1 + 0, h - margin * 1);
        path.close();
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, startX, startY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    // Applies radial gradient mask to bitmap
    public static Bitmap applyRadialGlow(Bitmap sourceBmp, int x, int y, int alpha, int radius, boolean colorful2with1) {
        // Keeps the source inside a circle of radius around the shifted center, fading from fully
        // kept at the center to removed at the rim; colorful2with1 reverses the ramp to removed at
        // the center and fully kept at the rim. Beyond the circle the mask stays transparent in
        // both cases, so the source is removed there.
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();

        int startX = w / 2 + x;
        int startY = h / 2 + y;

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        int innerColor = Color.BLACK;
        int outerColor = Color.TRANSPARENT;
        if (colorful2with1) {
            innerColor = Color.TRANSPARENT;
            outerColor = Color.BLACK;
        }
        // RadialGradient throws IllegalArgumentException for a radius of 0 or less, so radius must
        // be positive here.
        paint.setShader(new RadialGradient(startX, startY, radius, innerColor, outerColor, Shader.TileMode.MIRROR));
        // Only the circle is drawn, not the whole canvas, which is what leaves the area beyond
        // radius transparent.
        canvas.drawCircle(startX, startY, radius, paint);

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;

    }

    // Applies random curve mask to bitmap
    public static Bitmap applyDiscreteCurveMask(Bitmap sourceBmp, int strokeWidth, int type, int segmentLength, int deviation, boolean isNewValues, int shadowLength, int alpha) {
        // Keeps only a roughened band along the shared random cubic curve, stroked at strokeWidth
        // with an optional blurred edge; type 0 runs top to bottom, type 1 left to right, and any
        // other type leaves an empty mask that removes the whole source. It reads and refreshes
        // the same static fields as createRandomCurve and applyRandomCubicMask.
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        paint.setPathEffect(new DiscretePathEffect(segmentLength, deviation));
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Unlike most mask methods here there is no colorful2with1 inversion; the blur is the only
        // edge option.
        if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);

        // New points are drawn within this source's size, so points picked for a large image can
        // lie outside a smaller one later drawn with isNewValues false.
        if (isNewValues) {
            Random r = new Random();
            curveStartY = r.nextInt(sourceBmp.getHeight());
            curveStartX = r.nextInt(sourceBmp.getWidth());

            curveFinishY = r.nextInt(sourceBmp.getHeight());
            curveFinishX = r.nextInt(sourceBmp.getWidth());

            curveControlY1 = r.nextInt(sourceBmp.getHeight());
            curveControlX1 = r.nextInt(sourceBmp.getWidth());

            curveControlY2 = r.nextInt(sourceBmp.getHeight());
            curveControlX2 = r.nextInt(sourceBmp.getWidth());
        }
        Path path = new Path();
        path.reset();
        switch (type) {
            case 0:
                path.moveTo(curveStartX, 0);
                path.cubicTo(curveControlX1, curveControlY1, curveControlX2, curveControlY2,
                        curveFinishX, h);
                break;
            case 1:
                path.moveTo(0, curveStartY);
                path.cubicTo(curveControlX1, curveControlY1, curveControlX2, curveControlY2,
                        w, curveFinishY);
                break;
        }

        canvas.drawPath(path, paint);
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    // Blends a color or a two-color gradient over bitmap
    public static Bitmap applyGradientOverlay(Bitmap sourceBmp, int blendingMode, int color1, int color2, boolean colorful2with1, int shader) {
        // Copies the source and blends over it either a two-color linear gradient (colorful2with1
        // true) or the single color1. blendingMode 1 uses DARKEN, which keeps the darker of source
        // and overlay per channel; any other value uses SCREEN, which only lightens.
        Bitmap result = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();
        try {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(sourceBmp, 0, 0, null);
        if (colorful2with1) {
            int x0 = 0;
            int y0 = 0;
            int x1 = 0;
            int y1 = 0;

            // shader picks the direction with the same eight cases as applyLinearFade, running
            // from color1 at the start point to color2 at the end point.
            switch (shader) {
                case 0:
                    y0 = 0;
                    y1 = h;
                    x0 = 0;
                    x1 = 0;
                    break;
                case 1:
                    y0 = 0;
                    y1 = h;
                    x0 = w;
                    x1 = 0;
                    break;
                case 2:
                    y0 = 0;
                    y1 = 0;
                    x0 = w;
                    x1 = 0;
                    break;
                case 3:
                    y0 = h;
                    y1 = 0;
                    x0 = w;
                    x1 = 0;
                    break;
                case 4:
                    y0 = h;
                    y1 = 0;
                    x0 = 0;
                    x1 = 0;
                    break;
                case 5:
                    y0 = h;
                    y1 = 0;
                    x0 = 0;
                    x1 = w;
                    break;
                case 6:
                    y0 = 0;
                    y1 = 0;
                    x0 = 0;
                    x1 = w;
                    break;
                case 7:
                    y0 = 0;
                    y1 = h;
                    x0 = 0;
                    x1 = w;
                    break;
                default:
                    y0 = 0;
                    y1 = h;
                    x0 = 0;
                    x1 = w;
                    break;
            }
            Shader grShader = new LinearGradient(x0, y0, x1, y1, color1, color2, Shader.TileMode.MIRROR);
            Paint grPaint = new Paint();
            grPaint.setShader(grShader);
            if (blendingMode == 1) {
                grPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
            } else {
                grPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            }
            // drawPaint blends over every pixel; where the source is fully transparent both modes
            // yield the overlay color itself.
            canvas.drawPaint(grPaint);
        } else {
            // drawColor with a mode blends color1 uniformly over the whole bitmap.
            if (blendingMode == 1)
                canvas.drawColor(color1, PorterDuff.Mode.DARKEN);
            else
                canvas.drawColor(color1, PorterDuff.Mode.SCREEN);
        }
        return result;

    }

    // Applies cross pattern mask to bitmap
    public static Bitmap applyCrossPattern(Bitmap sourceBmp, int strokeWidth, int type, int angle, boolean colorful2with1, int shadowLength, int alpha) {

        // Keeps the source along one or more full-length lines, or with colorful2with1 everywhere
        // except along them. type: 0 main diagonal, 1 vertical center, 2 anti-diagonal, 3
        // horizontal center, 13 both diagonals, 24 vertical and horizontal, 123 both diagonals and
        // the vertical, 134 both diagonals and the horizontal, 1234 all four. Any other type draws
        // no line, so the plain mask empties the source or, inverted, keeps it whole.
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();

        int hw = w / 2;
        int hh = h / 2;

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {

            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        if (colorful2with1) {
            canvas.drawColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();
        path.reset();
        // Each moveTo starts a separate subpath, so the lines are not joined to one another.
        if (type == 0 || type == 13 || type == 123 || type == 134 || type == 1234) {
            path.moveTo(0, 0);
            path.lineTo(w, h);
        }
        if (type == 1 || type == 24 || type == 123 || type == 1234) {
            path.moveTo(hw, 0);
            path.lineTo(hw, h);
        }
        if (type == 2 || type == 13 || type == 123 || type == 134 || type == 1234) {
            path.moveTo(w, 0);
            path.lineTo(0, h);
        }
        if (type == 3 || type == 24 || type == 134 || type == 1234) {
            path.moveTo(0, hh);
            path.lineTo(w, hh);
        }

        // Java binds && tighter than ||, so this reads (angle != 0 && type == 0) || type == 2.
        // Type 2 with angle 0 rotates by zero, which changes nothing, so only the single diagonals
        // 0 and 2 ever turn and combined types ignore angle.
        if (angle != 0 && type == 0 || type == 2) {
            Matrix matrix = new Matrix();
            // The pivot is the bitmap's center, where both diagonals cross.
            matrix.setRotate(angle, hw, hh);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /**
     * Every method here that builds a bitmap from a size alone, without a source bitmap, paints in
     * this color; mask methods ignore it and draw black.
     */
    public static int paintColor = Color.WHITE;

    // x coordinates of the random curves
    public static int curveStartX = 0;
    /**
     * Together with curveStartX and the y fields at the end of the class, these hold the start,
     * first control, finish and second control of the shared random cubic; createRandomCurve,
     * applyDiscreteCurveMask and applyRandomCubicMask all read them and overwrite them only when
     * isNewValues is true.
     */
    public static int curveControlX1 = 0;
    public static int curveFinishX = 0;
    public static int curveControlX2 = 0;

    // Applies random cubic mask to bitmap
    public static Bitmap applyRandomCubicMask(Bitmap sourceBmp, int type, boolean isNewValues, int shadowLength, int alpha) {
        // Fills the region on one side of the shared random cubic and keeps the source there: type
        // 0 below a left-to-right curve, 1 left of a top-to-bottom curve, 2 above a left-to-right
        // curve, 3 right of a top-to-bottom curve. Any other type leaves an empty mask, which
        // removes the whole source.
        Bitmap mask = null, result = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        // The paint keeps the default FILL style, so the closed region is filled rather than
        // stroked.
        paint.setColor(Color.BLACK);
        if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);

        if (isNewValues) {
            Random r = new Random();
            curveStartY = r.nextInt(sourceBmp.getHeight());
            curveStartX = r.nextInt(sourceBmp.getWidth());

            curveFinishY = r.nextInt(sourceBmp.getHeight());
            curveFinishX = r.nextInt(sourceBmp.getWidth());

            curveControlY1 = r.nextInt(sourceBmp.getHeight());
            curveControlX1 = r.nextInt(sourceBmp.getWidth());

            curveControlY2 = r.nextInt(sourceBmp.getHeight());
            curveControlX2 = r.nextInt(sourceBmp.getWidth());
        }
        Path path = new Path();
        path.reset();
        switch (type) {
            case 0:
                path.moveTo(0, curveStartY);
                path.cubicTo(curveControlX1, curveControlY1, curveControlX2, curveControlY2,
                        w, curveFinishY);
                // After the curve the path follows the bitmap corners back toward its start: type
                // 0 goes from (w, curveFinishY) to (w, h) to (0, h), and close() returns to (0,
                // curveStartY).
                path.lineTo(w, h);
                path.lineTo(0, h);
                break;
            case 1:
                path.moveTo(curveStartX, 0);
                path.cubicTo(curveControlX1, curveControlY1, curveControlX2, curveControlY2,
                        curveFinishX, h);
                path.lineTo(0, h);
                path.lineTo(0, 0);
                break;
            case 2:
                path.moveTo(0, curveStartY);
                path.cubicTo(curveControlX1, curveControlY1, curveControlX2, curveControlY2,
                        w, curveFinishY);
                path.lineTo(w, 0);
                path.lineTo(0, 0);
                break;
            case 3:
                path.moveTo(curveStartX, 0);
                path.cubicTo(curveControlX1, curveControlY1, curveControlX2, curveControlY2,
                        curveFinishX, h);
                path.lineTo(w, h);
                path.lineTo(w, 0);
                break;
        }

        path.close();
        canvas.drawPath(path, paint);
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    // Applies landmark heart mask to bitmap, or a plain heart mask without entries
    public static Bitmap applyLandmarkHeartMask(Bitmap sourceBmp, int x, int y, int strokeWidth, int radius, int angle, boolean colorful2with1, int shadowLength, int alpha, SparseArray<Face> faces, boolean faceDetectionDisabled) {
        // Mask version of createLandmarkHeart: one heart per face, sized and tilted from the eyes
        // and placed at the nose-base x on the higher eye's line, drawn into a mask with the
        // colorful2with1 and shadow options and then applied to the source. Without usable faces
        // it delegates to applyHeartMask with the caller's x, y, radius and angle.
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();

        int startX = w / 2 + x;
        int startY = h / 2 + y;

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        if (colorful2with1) {
            canvas.drawColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);

        paint.setColor(Color.BLACK);
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Delegating replaces result with the bitmap applyHeartMask builds itself.
        if (faces == null)
            result = applyHeartMask(sourceBmp, x, y, strokeWidth, radius, angle, colorful2with1, shadowLength, alpha);
        else {
            if (faces.size() == 0 || faceDetectionDisabled) {
                result = applyHeartMask(sourceBmp, x, y, strokeWidth, radius, angle, colorful2with1, shadowLength, alpha);
            } else {
                for (int j = 0; j < faces.size(); j++) {
                    int x4 = 0, y4 = 0, x5 = 0, y5 = 0;
                    // landmark 6 gives the heart's x, landmarks 4 and 10 its size and tilt
                    for (Landmark landmark : faces.valueAt(j).getLandmarks()) {

                        switch (landmark.getType()) {
                            case Landmark.NOSE_BASE:
                                startX = (int) landmark.getPosition().x;
                                break;
                            case Landmark.LEFT_EYE:

                                x5=(int)landmark.getPosition().x;
                                y5= (int) landmark.getPosition().y;
                                break;
                            case Landmark.RIGHT_EYE:
                                x4=(int)landmark.getPosition().x;
                                y4=(int)landmark.getPosition().y;
                                break;

                        }
                    }

                    // As in createLandmarkHeart, the first face missing a landmark returns a fresh
                    // plain heart mask at once, without the hearts drawn for earlier faces.
                    if (startX == 0 || x5==0  || y5==0 || x4==0 || y4==0) {
                        return applyHeartMask(sourceBmp, x, y, strokeWidth, radius, angle, colorful2with1, shadowLength, alpha);
                    } else {

                        int h1;

                        int dx=x5-x4;

                        // Same geometry as createLandmarkHeart: dx 40 and dy 30 give radius 50 and
                        // cosangle 40 / 50 = 0.8, so angle is (int) 36.87 = 36.
                        if (y5>y4)  {
                            int dy = (y5 - y4);
                            double l = Math.sqrt((dx * dx)
                                    + (dy * dy));
                            startY = y4;
                            h1 = (int) l;
                            radius = h1;
                            double cosangle = (dx * dx + l * l - dy * dy) / (l * (2 * dx));
                            double theta = Math.acos(cosangle);
                            angle = (int) Math.toDegrees(theta);

                        } else if(y5<y4) {
                            int dy = (y4 - y5);
                            double l = Math.sqrt((dx * dx)
                                    + (dy * dy));
                            startY = y5;
                            h1 = (int) l;
                            radius = h1;
                            double cosangle = (dx * dx + l * l - dy * dy) / (l * (2 * dx));
                            double theta = Math.acos(cosangle);
                            angle = (int) -Math.toDegrees(theta);
                        }

                        else{
                            startY = y5;
                            angle=0;
                        }


                        Path path = new Path();
                        path.reset();
                        path.moveTo(startX, startY + 0.06f * radius);
                        path.quadTo(startX - 0.13f * radius, startY + 0.06f * radius, startX - 0.2f * radius, startY + 0.3f * radius);
                        path.quadTo(startX - 0.26f * radius, startY + 0.66f * radius, startX - 0.9f * radius, startY + 0.5f * radius);
                        path.quadTo(startX - 1.1f * radius, startY + 0.4f * radius, startX - 1.1f * radius, startY);
                        path.quadTo(startX - 1.1f * radius, startY - 0.04f * radius, startX - 1.15f * radius, startY - 0.05f * radius);
                        path.quadTo(startX - 1.17f * radius, startY - 0.10f * radius, startX - 1.15f * radius, startY - 0.15f * radius);
                        path.quadTo(startX - 0.6f * radius, startY - 0.25f * radius, startX - 0.2f * radius, startY - 0.15f * radius);
                        path.quadTo(startX, startY - 0.10f * radius, startX + 0.2f * radius, startY - 0.15f * radius);
                        path.quadTo(startX + 0.6f * radius, startY - 0.25f * radius, startX + 1.15f * radius, startY - 0.15f * radius);
                        path.quadTo(startX + 1.17f * radius, startY - 0.10f * radius, startX + 1.15f * radius, startY - 0.05f * radius);
                        path.quadTo(startX + 1.1f * radius, startY - 0.04f * radius, startX + 1.1f * radius, startY);
                        path.quadTo(startX + 1.1f * radius, startY + 0.4f * radius, startX + 0.9f * radius, startY + 0.5f * radius);
                        path.quadTo(startX + 0.26f * radius, startY + 0.66f * radius, startX + 0.2f * radius, startY + 0.3f * radius);
                        path.quadTo(startX + 0.13f * radius, startY + 0.06f * radius, startX, startY + 0.06f * radius);
                        path.close();


                        if (angle != 0) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(angle, startX, startY);
                            path.transform(matrix);
                        }

                        canvas.drawPath(path, paint);
                    }
                }

                // Compositing happens once, after every face has drawn into the shared mask.
                paint.reset();

                Canvas canvasResult = new Canvas(result);
                canvasResult.drawBitmap(sourceBmp, 0, 0, null);
                paint.setAlpha(alpha);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvasResult.drawBitmap(mask, 0, 0, paint);
                return result;
            }
        }

        return result;

    }

    // Overlays two bitmaps
    public static Bitmap overlayBitmaps(Bitmap sourceBmp, Bitmap textBmp) {
        // Draws textBmp over a copy of sourceBmp at the origin with normal alpha blending; the
        // result takes sourceBmp's size, so any part of textBmp beyond it is cut off.
        Bitmap result = null;

        try {
            result = Bitmap.createBitmap(sourceBmp.getWidth(), sourceBmp.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(sourceBmp.getWidth(), sourceBmp.getHeight(), Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(sourceBmp, 0, 0, null);
        canvas.drawBitmap(textBmp, 0, 0, null);
        return result;
    }

    // Screens an offset, faded copy of a bitmap over another bitmap
    public static Bitmap applyColorSplit(Bitmap sourceBmp, Bitmap textBmp, int alpha, int type) {
        // Places a faded copy of sourceBmp, shifted 20 pixels, over textBmp with SCREEN. type 1
        // shifts left, 2 up, 3 right, 4 down; any other type leaves the copy unshifted. The result
        // has sourceBmp's size.
        Bitmap maskBmp = null, transformedBmp = null, result = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();
        int offsetX = 0;
        int offsetY = 0;
        try {
            maskBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            transformedBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            maskBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            transformedBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        switch (type) {
            case 1:
                offsetX = -20;
                offsetY = 0;
                break;
            case 2:
                offsetX = 0;
                offsetY = -20;
                break;
            case 3:
                offsetX = 20;
                offsetY = 0;
                break;
            case 4:
                offsetX = 0;
                offsetY = 20;
                break;
            default:
                offsetX = 0;
                offsetY = 0;
                break;
        }

        // transformedCanvas draws on maskBmp; the opaque black fill makes it a uniform mask.
        Canvas transformedCanvas = new Canvas(maskBmp);
        transformedCanvas.drawColor(Color.BLACK);

        Paint paint = new Paint();
        Canvas transformedResultCanvas = new Canvas(transformedBmp);
        transformedResultCanvas.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Against an opaque mask, DST_IN only scales the copy's alpha by alpha / 255: alpha 64
        // leaves about a quarter of it.
        transformedResultCanvas.drawBitmap(maskBmp, 0, 0, paint);

        paint.reset();
        Canvas canvasResult = new Canvas(result);
        // textBmp is drawn at the origin into a bitmap of sourceBmp's size, so it is clipped to
        // that size.
        canvasResult.drawBitmap(textBmp, 0, 0, null);

        // SCREEN only lightens: the shifted copy can brighten textBmp but never darken it, and its
        // transparent parts leave textBmp as it is.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        canvasResult.drawBitmap(transformedBmp, offsetX, offsetY, paint);
        return result;
    }

    // Masks a bitmap by the color changes between neighbouring pixels of a grayscale copy of another bitmap
    public static Bitmap applyColorKeyMask(Bitmap backgroundBmp, Bitmap sourceBmp, boolean colorful2with1, int alpha) {

        // Builds a mask from backgroundBmp: a grayscale copy is scanned pixel by pixel, each pixel
        // whose color differs from the one before it is marked white and each repeat black, then
        // one of the two colors is made transparent and the rest cuts sourceBmp with DST_IN.
        // colorful2with1 true keeps the source at the changes; false keeps it where colors repeat.
        Bitmap result = null, monochromeBmp = null, maskBmp = null;
        int width = sourceBmp.getWidth();
        int height = sourceBmp.getHeight();
        try {
            monochromeBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            monochromeBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            maskBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        int absoluteColor;
        // absoluteColor is the color that turns transparent: black, the repeats, when
        // colorful2with1 is true, and white, the changes, otherwise.
        if (colorful2with1) {
            absoluteColor = Color.BLACK;
        } else {
            absoluteColor = Color.WHITE;
        }

        Canvas monochromeCanvas = new Canvas(monochromeBmp);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 gives red, green and blue the same gray value, so the scan below
        // effectively compares gray levels.
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // backgroundBmp is drawn at the origin into a bitmap sized to sourceBmp, so it is cropped
        // to that size, and any area it does not cover stays transparent.
        monochromeCanvas.drawBitmap(backgroundBmp, 0, 0, paint);

        // getPixels fills the array row by row, so index i is row i / width, column i % width; the
        // scan below therefore also compares the last pixel of a row with the first of the next.
        int[] pixels = new int[maskBmp.getHeight() * maskBmp.getWidth()];
        monochromeBmp.getPixels(pixels, 0, maskBmp.getWidth(), 0, 0, maskBmp.getWidth(), maskBmp.getHeight());
        maskBmp.setPixels(pixels, 0, width, 0, 0, width, height);

        // start values lie outside 0..255, so the first pixel never matches
        int oldRed = Color.RED, oldGreen = Color.GREEN, oldBlue = Color.BLUE;
        // Example row of grays 10, 10, 10, 40, 40: white, black, black, white at the change to 40,
        // black. Alpha is ignored, so pixels compare by color only.
        for (int i = 0; i < maskBmp.getHeight() * maskBmp.getWidth(); i++) {
            if (oldRed == Color.red(pixels[i]) && oldGreen == Color.green(pixels[i]) && oldBlue == Color.blue(pixels[i]))
                pixels[i] = Color.BLACK;
            else {
                oldRed = Color.red(pixels[i]);
                oldGreen = Color.green(pixels[i]);
                oldBlue = Color.blue(pixels[i]);
                // Black and white are written as exact opaque color ints, which the equality test
                // against absoluteColor below depends on.
                pixels[i] = Color.WHITE;
            }
        }
        maskBmp.setPixels(pixels, 0, maskBmp.getWidth(), 0, 0, maskBmp.getWidth(), maskBmp.getHeight());

        paint.reset();
        // The black and white result is read back from maskBmp and written into monochromeBmp,
        // which is the bitmap finally used as the mask.
        pixels = new int[monochromeBmp.getHeight() * monochromeBmp.getWidth()];
        maskBmp.getPixels(pixels, 0, monochromeBmp.getWidth(), 0, 0, maskBmp.getWidth(),
                maskBmp.getHeight());
        monochromeBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        // Color.alpha(0) is 0, so matching pixels become fully transparent and DST_IN removes the
        // source there, while the opaque rest keeps it.
        for (int i = 0; i < monochromeBmp.getHeight() * monochromeBmp.getWidth(); i++) {
            if (pixels[i] == absoluteColor) {
                pixels[i] = Color.alpha(0);
            }
        }

        monochromeBmp.setPixels(pixels, 0, monochromeBmp.getWidth(), 0, 0, monochromeBmp.getWidth(),
                monochromeBmp.getHeight());
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(monochromeBmp, 0, 0, paint);
        return result;

    }

    // Applies text mask to bitmap
    public static Bitmap createTextOverlay(Bitmap sourceBmp, String text, int x, int y, int textSize, Typeface typeface,
                                           int thicknessIndex, int angle, int textAlignment, boolean colorful2with1, int shadowLength, int alpha) {
        // Mask version of createTextBitmap: the text is laid out the same way, in black on a mask
        // the size of the source, and keeps the source only under the glyphs, or with
        // colorful2with1 everywhere except under them. shadowLength blurs the glyph edges only
        // when colorful2with1 is false.
        Bitmap mask = null, result = null;
        String newLine = System.getProperty("line.separator");
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();
        int startX = w / 2 + x;
        ArrayList<String> txtGel = new ArrayList<String>();

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        if (colorful2with1) {
            canvas.drawColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        switch (textAlignment) {
            case 0:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 1:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case 2:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
        }

        paint.setTypeface(typeface);
        if (thicknessIndex != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thicknessIndex);
        int z = 0;
        if (text.contains(newLine)) {
            while (text.contains(newLine)) {
                txtGel.add(text.substring(0, text.indexOf(newLine)));
                text = text.substring(text.indexOf(newLine) + 1);
                z++;
            }
            txtGel.add(text);
        }
        int yPos;
        float descent = paint.descent();
        float ascent = paint.ascent();
        float textHeight = descent + ascent;
        // Same baseline rule as createTextBitmap: half the mask height plus y minus half of the
        // usually negative textHeight.
        yPos = (int) ((canvas.getHeight() / 2) + y - (textHeight / 2));
        canvas.save();
        canvas.rotate(angle, startX, yPos);
        if (z != 0) {

            for (int i = 0; i <= z; i++) {
                canvas.drawText(txtGel.get(i), startX, yPos, paint);

                yPos -= 2 * (textHeight);

            }
        } else
            canvas.drawText(text, startX, yPos, paint);

        canvas.restore();
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    // Creates line pattern bitmap
    public static Bitmap createLinePattern(int width, int height, int thicknessIndex, int type, int angle) {
        // Strokes in paintColor the same line combinations as applyCrossPattern, chosen by the
        // same type codes, at width thicknessIndex, with the same rotation rule for types 0 and 2.
        Bitmap bitmap = null;
        int hw = width / 2;
        int hh = height / 2;

        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thicknessIndex);

        Path path = new Path();

        path.reset();

        if (type == 0 || type == 13 || type == 123 || type == 134 || type == 1234) {
            path.moveTo(0, 0);
            path.lineTo(width, height);
        }
        if (type == 1 || type == 24 || type == 123 || type == 1234) {
            path.moveTo(hw, 0);
            path.lineTo(hw, height);
        }
        if (type == 2 || type == 13 || type == 123 || type == 134 || type == 1234) {
            path.moveTo(width, 0);
            path.lineTo(0, height);
        }
        if (type == 3 || type == 24 || type == 134 || type == 1234) {
            path.moveTo(0, hh);
            path.lineTo(width, hh);
        }
        if (angle != 0 && type == 0 || type == 2) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, hw, hh);
            path.transform(matrix);
        }

        canvas.drawPath(path, paint);
        return bitmap;
    }

    // Creates heart bitmap
    public static Bitmap createHeartShape(int width, int height, int x, int y, int strokeWidth, int size, int angle) {
        // Draws in paintColor the thirteen-curve heart of the landmark methods, scaled by size
        // around (width / 2 + x, height / 2 + y) and turned by angle degrees about that point; a
        // nonzero strokeWidth outlines it. size 100 centered in a 400 by 400 bitmap spans about x
        // 85 to 315.
        Bitmap bitmap = null;
        int startX = width / 2 + x;
        int startY = height / 2 + y;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();
        path.reset();
        // Every offset is a multiple of size, so size 0 collapses the heart to a point and a
        // negative size reflects it through (startX, startY).
        path.moveTo(startX, startY + 0.06f * size);
        path.quadTo(startX - 0.13f * size, startY + 0.06f * size, startX - 0.2f * size, startY + 0.3f * size);
        path.quadTo(startX - 0.26f * size, startY + 0.66f * size, startX - 0.9f * size, startY + 0.5f * size);
        path.quadTo(startX - 1.1f * size, startY + 0.4f * size, startX - 1.1f * size, startY);
        path.quadTo(startX - 1.1f * size, startY - 0.04f * size, startX - 1.15f * size, startY - 0.05f * size);
        path.quadTo(startX - 1.17f * size, startY - 0.10f * size, startX - 1.15f * size, startY - 0.15f * size);
        path.quadTo(startX - 0.6f * size, startY - 0.25f * size, startX - 0.2f * size, startY - 0.15f * size);
        path.quadTo(startX, startY - 0.10f * size, startX + 0.2f * size, startY - 0.15f * size);
        path.quadTo(startX + 0.6f * size, startY - 0.25f * size, startX + 1.15f * size, startY - 0.15f * size);
        path.quadTo(startX + 1.17f * size, startY - 0.10f * size, startX + 1.15f * size, startY - 0.05f * size);
        path.quadTo(startX + 1.1f * size, startY - 0.04f * size, startX + 1.1f * size, startY);
        path.quadTo(startX + 1.1f * size, startY + 0.4f * size, startX + 0.9f * size, startY + 0.5f * size);
        path.quadTo(startX + 0.26f * size, startY + 0.66f * size, startX + 0.2f * size, startY + 0.3f * size);
        path.quadTo(startX + 0.13f * size, startY + 0.06f * size, startX, startY + 0.06f * size);
        path.close();
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, startX, startY);
            path.transform(matrix);
        }

        canvas.drawPath(path, paint);


        return bitmap;
    }

    // Scales bitmap down so that its longer side is targetSize
    public static Bitmap scaleToFit(Bitmap sourceBmp, int targetSize) {

        // Shrinks the source so its longer side equals targetSize, keeping the aspect ratio. A
        // non-square image whose longer side is below targetSize comes back as the same object,
        // and null comes back as null.
        Bitmap bitmap = null;
        if (sourceBmp == null)
            bitmap = sourceBmp;
        else {
            int imageWidth = sourceBmp.getWidth();
            int imageHeight = sourceBmp.getHeight();
            // ratio is width over height as a float: 2000 by 1000 with targetSize 1000 gives ratio
            // 2.0 and a 1000 by 500 result, and 1000 by 2000 gives ratio 0.5 and 500 by 1000.
            float ratio = (float) imageWidth / imageHeight;
            if (imageWidth > imageHeight) {
                if (imageWidth < targetSize)
                    bitmap = sourceBmp;
                else
                    bitmap = Bitmap.createScaledBitmap(sourceBmp, targetSize, (int) (targetSize / ratio), true);
            } else if (imageHeight > imageWidth) {
                if (imageHeight < targetSize)
                    bitmap = sourceBmp;
                else
                    bitmap = Bitmap.createScaledBitmap(sourceBmp, (int) (targetSize * ratio), targetSize, true);
            } else {

                // Square images at or below targetSize go through createScaledBitmap at their own
                // size; larger ones become targetSize by targetSize.
                if (imageWidth <= targetSize && imageHeight <= targetSize)
                    bitmap = Bitmap.createScaledBitmap(sourceBmp, imageWidth, imageHeight, true);
                else
                    bitmap = Bitmap.createScaledBitmap(sourceBmp, targetSize, targetSize, true);

            }
        }
        return bitmap;

    }

    // Applies heart mask to bitmap
    public static Bitmap applyHeartMask(Bitmap sourceBmp, int x, int y, int strokeWidth, int radius, int angle, boolean colorful2with1, int shadowLength, int alpha) {
        // Keeps the source inside createHeartShape's thirteen-curve heart, centered at the shifted
        // center with radius as its scale and turned by angle, or with colorful2with1 everywhere
        // outside it; shadowLength blurs the edge when not inverted.
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();

        int startX = w / 2 + x;
        int startY = h / 2 + y;

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        if (colorful2with1) {
            canvas.drawColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);

        paint.setColor(Color.BLACK);
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);


        Path path = new Path();
        path.reset();
        path.moveTo(startX, startY + 0.06f * radius);
        path.quadTo(startX - 0.13f * radius, startY + 0.06f * radius, startX - 0.2f * radius, startY + 0.3f * radius);
        path.quadTo(startX - 0.26f * radius, startY + 0.66f * radius, startX - 0.9f * radius, startY + 0.5f * radius);
        path.quadTo(startX - 1.1f * radius, startY + 0.4f * radius, startX - 1.1f * radius, startY);
        path.quadTo(startX - 1.1f * radius, startY - 0.04f * radius, startX - 1.15f * radius, startY - 0.05f * radius);
        path.quadTo(startX - 1.17f * radius, startY - 0.10f * radius, startX - 1.15f * radius, startY - 0.15f * radius);
        path.quadTo(startX - 0.6f * radius, startY - 0.25f * radius, startX - 0.2f * radius, startY - 0.15f * radius);
        path.quadTo(startX, startY - 0.10f * radius, startX + 0.2f * radius, startY - 0.15f * radius);
        path.quadTo(startX + 0.6f * radius, startY - 0.25f * radius, startX + 1.15f * radius, startY - 0.15f * radius);
        path.quadTo(startX + 1.17f * radius, startY - 0.10f * radius, startX + 1.15f * radius, startY - 0.05f * radius);
        path.quadTo(startX + 1.1f * radius, startY - 0.04f * radius, startX + 1.1f * radius, startY);
        path.quadTo(startX + 1.1f * radius, startY + 0.4f * radius, startX + 0.9f * radius, startY + 0.5f * radius);
        path.quadTo(startX + 0.26f * radius, startY + 0.66f * radius, startX + 0.2f * radius, startY + 0.3f * radius);
        path.quadTo(startX + 0.13f * radius, startY + 0.06f * radius, startX, startY + 0.06f * radius);
        path.close();

        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, startX, startY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        paint.reset();


        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;

    }

    // Masks a bitmap by a high-contrast grayscale copy of another bitmap
    public static Bitmap applyColorKeyBlend(Bitmap backgroundBmp, Bitmap sourceBmp, boolean colorful2with1, int alpha) {
        // Thresholds a grayscale copy of backgroundBmp to pure black and white, makes one of the
        // two transparent and uses the rest to cut sourceBmp: colorful2with1 true keeps the source
        // where the background is dark, false where it is light.
        Bitmap result = null, monochromeBmp = null, maskBmp = null;
        int width = sourceBmp.getWidth();
        int height = sourceBmp.getHeight();

        try {
            monochromeBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            monochromeBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            maskBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }


        int absoluteColor;
        if (colorful2with1) {
            absoluteColor = Color.WHITE;
        } else {
            absoluteColor = Color.BLACK;
        }

        Canvas monochromeCanvas = new Canvas(monochromeBmp);
        ColorMatrix colorMatrix = new ColorMatrix();
        // The literal 00 is 0, so this is full grayscale.
        colorMatrix.setSaturation(00);
        // For an opaque pixel with gray g each color channel becomes 255 * g + 255 - 32640, that
        // is 255 * (g - 127): g 127 or below clamps to 0 and g 128 or above to 255, so every
        // opaque pixel ends pure black or pure white. Alpha passes through unchanged.
        ColorMatrix contrastMatrix = new ColorMatrix(
                new float[]
                        {
                                255, 0, 0, 1, -255 * 128,
                                0, 255, 0, 1, -255 * 128,
                                0, 0, 255, 1, -255 * 128,
                                0, 0, 0, 1, 0
                        });
        // postConcat applies the contrast step after the desaturation, so the threshold acts on
        // the gray value.
        colorMatrix.postConcat(contrastMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        monochromeCanvas.drawBitmap(backgroundBmp, 0, 0, paint);
        int[] pixels = new int[maskBmp.getHeight() * maskBmp.getWidth()];

        monochromeBmp.getPixels(pixels, 0, maskBmp.getWidth(), 0, 0, maskBmp.getWidth(), maskBmp.getHeight());
        maskBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < maskBmp.getHeight() * maskBmp.getWidth(); i++) {
            // Matching pixels become 0, fully transparent, so DST_IN removes the source there.
            if (pixels[i] == absoluteColor) {
                pixels[i] = Color.alpha(0);
            }
        }
        maskBmp.setPixels(pixels, 0, maskBmp.getWidth(), 0, 0, maskBmp.getWidth(), maskBmp.getHeight());
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(maskBmp, 0, 0, paint);
        return result;
    }

    // Creates circle dot bitmap
    public static Bitmap createCircleDot(int width, int height, int x, int y, int radius) {
        // Fills a paintColor disc at the shifted center with radius / 5 in integer division:
        // radius 12 gives 2, and any radius below 5 gives 0.
        Bitmap bitmap = null;
        int centerX = width / 2 + x;
        int centerY = height / 2 + y;

        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        canvas.drawCircle(centerX, centerY, radius / 5, paint);

        return bitmap;


    }

    // Creates rounded heart bitmap
    public static Bitmap createHeartOutline(int width, int height, int x, int y, int strokeWidth, int size, int angle) {
        // Draws in paintColor a rounder heart from four quadratic curves, scaled by size around
        // the shifted center and turned by angle about it. It spans 2 * size to each side, its
        // bottom tip sits 2 * size below the center, its top notch 1.45 * size above, and the
        // lobes are pulled toward control points 2.5 * size above; size 10 gives a shape about 40
        // pixels wide.
        Bitmap bitmap = null;
        int startX = width / 2 + x;
        int startY = height / 2 + y;

        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return bitmap;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(paintColor);
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();
        path.reset();
        path.moveTo(startX, startY + 2 * size);
        path.quadTo(startX - 2.2f * size, startY + 1 * size, startX - 2.0f * size, startY - 0.8f * size);
        path.quadTo(startX - 1.6f * size, startY - 2.5f * size, startX, startY - 1.45f * size);
        path.quadTo(startX + 1.6f * size, startY - 2.5f * size, startX + 2.0f * size, startY - 0.8f * size);
        path.quadTo(startX + 2.2f * size, startY + 1 * size, startX, startY + 2 * size);
        path.close();
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, startX, startY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        return bitmap;
    }

    // Sets saturation of bitmap
    public static Bitmap desaturate(Bitmap sourceBmp, int level) {
        // Redraws the source through ColorMatrix.setSaturation(level): 0 gives grayscale, 1 keeps
        // colors as they are and values above 1 strengthen them; as an int, level cannot express
        // in-between amounts.
        Bitmap changedBitmap = null;
        int imgWidth = sourceBmp.getWidth();
        int imgHeight = sourceBmp.getHeight();
        try {
            changedBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            changedBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Canvas canvasResult = new Canvas(changedBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(level);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvasResult.drawBitmap(sourceBmp, 0, 0, paint);
        return changedBitmap;
    }

    // Applies rounded heart mask to bitmap
    public static Bitmap applyHeartShadow(Bitmap sourceBmp, int x, int y, int strokeWidth, int radius, int angle, boolean colorful2with1, int shadowLength, int alpha) {
        // Keeps the source inside createHeartOutline's rounder heart, scaled by radius and turned
        // by angle, or with colorful2with1 everywhere outside it; shadowLength softens its edge
        // when not inverted.
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();

        int startX = w / 2 + x;
        int startY = h / 2 + y;

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        if (colorful2with1) {
            canvas.drawColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (shadowLength != 0)
            paint.setShadowLayer(shadowLength, 0, 0, Color.BLACK);

        paint.setColor(Color.BLACK);
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        Path path = new Path();
        path.reset();
        path.moveTo(startX, startY + 2 * radius);
        path.quadTo(startX - 2.2f * radius, startY + 1 * radius,
                startX - 2.0f * radius, startY - 0.8f * radius);
        path.quadTo(startX - 1.6f * radius, startY - 2.5f * radius,
                startX, startY - 1.45f * radius);
        path.quadTo(startX + 1.6f * radius, startY - 2.5f * radius,
                startX + 2.0f * radius, startY - 0.8f * radius);
        path.quadTo(startX + 2.2f * radius, startY + 1 * radius,
                startX, startY + 2 * radius);
        path.close();
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, startX, startY);
            path.transform(matrix);
        }

        canvas.drawPath(path, paint);
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    // Applies uniform alpha to bitmap
    public static Bitmap applyAlphaMask(Bitmap sourceBmp, int alpha) {
        // Scales the whole source's alpha by alpha / 255: the mask is solid opaque black, so
        // DST_IN with alpha 128 leaves every pixel at about half its alpha and 255 leaves the
        // source as it was.
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();

        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }
        Canvas canvas = new Canvas(mask);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    // Applies horizontal ruled lines mask to bitmap
    public static Bitmap createRuledLines(Bitmap sourceBmp, int alpha) {
        // Keeps the source only in horizontal bands: 3-pixel black strokes every 10 pixels,
        // starting at y 0, form the mask, and DST_IN removes the source everywhere else.
        Bitmap result = null, mask = null;
        int w = sourceBmp.getWidth();
        int h = sourceBmp.getHeight();
        try {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return result;
        }
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.BLACK);
        Path path = new Path();

        path.reset();
        // The loop adds h lines, but only those with i * 10 below h land on the bitmap: h 300
        // gives 30 visible lines at y 0, 10, up to 290, and the one at y 0 shows only its lower
        // half because the stroke is centered on it.
        for (int i = 0; i < h; i++) {
            path.moveTo(0, i * 10 + 0);
            path.lineTo(w, i * 10 + 0);
        }
        canvas.drawPath(path, paint);
        paint.reset();

        Canvas canvasResult = new Canvas(result);
        canvasResult.drawBitmap(sourceBmp, 0, 0, null);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_IN));
        canvasResult.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    // y coordinates of the random curves
    public static int curveStartY = 0;
    /**
     * Together with curveStartY above, these hold the y coordinates of the shared random cubic,
     * paired with the x fields. All start at 0, so until a call passes isNewValues true, type 0
     * curves run down the left edge and type 1 curves along the top edge.
     */
    public static int curveControlY1 = 0;
    public static int curveFinishY = 0;
    public static int curveControlY2 = 0;

}
