package com.dorvofen.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entity is a single drawable item with a bitmap, coordinates and a floor.
 */
public class Entity implements Parcelable {
    public float x;

    public float y;

    private Bitmap bitmap;

    private RectF boundingBox;

    private boolean inDisplay;

    private boolean isVisible = true;

    private long floorId;

    public Entity() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them. The bitmap is not parcelled, so
     * a restored entity draws nothing until setBitmap is called.
     */
    public Entity(Parcel in) {
        this.boundingBox = in.readParcelable(RectF.class.getClassLoader());
        this.inDisplay = in.readByte() == 1;
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.isVisible = in.readByte() == 1;
        this.floorId = in.readLong();
    }

    /**
     * Set the bitmap that should be drawn when the entity is displayed.
     *
     * @param bitmap The bitmap to display.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        // If we have no bitmap, clear bounds. They
        // get recomputed the next time it is drawn.
        if (bitmap == null)
            clearBounds();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * @return The last computed bounding box on screen, or null if it is empty. This is used
     * to detect if the entity has been tapped.
     */
    public RectF getBoundingBox() {
        // A cleared box, or one of zero width or height, counts as empty and is reported as null.
        return (boundingBox == null || boundingBox.isEmpty()) ? null : boundingBox;
    }

    /**
     * Set the bounds for the bitmap. This is used to detect if a
     * tap occurs inside the entity.
     *
     * @param x X coordinate.
     * @param y Y coordinate.
     */
    public void setBounds(float x, float y) {
        // If we have a bitmap, the bounds cover its size
        float right = x;
        // Without a bitmap the box collapses to the point (x, y, x, y), which RectF treats as
        // empty. With a 32x16 bitmap at (10, 20) the box is (10, 20, 42, 36).
        float bottom = y;

        if (bitmap != null) {
            right = x + bitmap.getWidth();
            bottom = y + bitmap.getHeight();
        }

        // The rectangle is created once and then reused, so repeated draws do not allocate a new
        // one.
        if (boundingBox == null) {
            boundingBox = new RectF();
        }

        boundingBox.set(x, y, right, bottom);
    }

    /**
     * Clear the computed bounds. This is called if no
     * bitmap is set, as a bitmap needs to be present to compute bounds.
     */
    public void clearBounds() {
        if(boundingBox != null) {
            boundingBox.setEmpty();
        }
    }

    /**
     * @return <code>true</code> if entity is considered in display, <code>false</code> otherwise.
     */
    public boolean isInDisplay() {
        return inDisplay;
    }

    /**
     * Set display state.
     *
     * @param inDisplay <code>true</code> if the entity is considered in display state,
     *                  <code>false</code> otherwise.
     */
    public void setInDisplay(boolean inDisplay) {
        this.inDisplay = inDisplay;
    }

    /**
     * @return The visibility of the entity.
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Set visibility.
     *
     * @param isVisible <code>true</code> if the entity is visible, <code>false</code> otherwise.
     */
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * @return The ID of the floor the entity is currently located on.
     */
    public long getFloorId() {
        return floorId;
    }

    /**
     * Set the floor that the entity is located on.
     *
     * @param floorId The identifier for the floor.
     */
    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setCoordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Draw the entity on the canvas.
     */
    public void draw(Canvas canvas, float x, float y, Paint paint, boolean isDebugModeEnabled) {
        // With no bitmap nothing is drawn and the bounds are left as they were.
        if (bitmap == null) return;

        // Drawing and bounds use the position passed in, not the x and y fields, so tap bounds
        // follow where the bitmap was last drawn.
        canvas.drawBitmap(bitmap, x, y, paint);

        // Update our viewport coordinates
        setBounds(x, y);

        // Draws a debug rect around the entity, if requested
        if (isDebugModeEnabled)  {
            Paint debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setColor(Color.BLACK);
            debugPaint.setStrokeWidth(2);
            canvas.drawRect(getBoundingBox(), debugPaint);
        }
    }

    /**
     * Determines if the point is within the bounds of the entity.
     *
     * @param x X point.
     * @param y Y point.
     * @return <code>true</code> if the point is contained, <code>false</code> otherwise.
     */
    public boolean containsPoint(float x, float y) {
        // A cleared box is empty, so after clearBounds no point is contained.
        return (boundingBox != null && boundingBox.contains(x, y));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor.
        dest.writeParcelable(this.boundingBox, flags);
        dest.writeByte((byte) (this.inDisplay ? 1 : 0));
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeByte((byte) (this.isVisible ? 1 : 0));
        dest.writeLong(this.floorId);
    }

    /**
     * The bitmap takes no part in equality or hashing.
     */
    @SuppressWarnings("PointlessBitwiseExpression")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Entity entity = (Entity) o;

        if (floorId != entity.floorId) return false;
        if (inDisplay != entity.inDisplay) return false;
        if (isVisible != entity.isVisible) return false;
        if (Float.compare(entity.x, x) != 0) return false;
        if (Float.compare(entity.y, y) != 0) return false;
        if (boundingBox != null ? !boundingBox.equals(entity.boundingBox) : entity.boundingBox != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = boundingBox != null ? boundingBox.hashCode() : 0;
        result = 31 * result + (inDisplay ? 1 : 0);
        result = 31 * result + (isVisible ? 1 : 0);
        // Both 0.0f and -0.0f hash to 0 here, so equal entities still share a hash.
        result = 31 * result + (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (int) (floorId ^ (floorId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Entity{" +
                "bitmap=" + bitmap +
                ", boundingBox=" + boundingBox +
                ", inDisplay=" + inDisplay +
                ", isVisible=" + isVisible +
                ", x=" + x +
                ", y=" + y +
                ", floorId=" + floorId +
                '}';
    }

    public static final Creator<Entity> CREATOR = new Creator<Entity>()  {
        public Entity createFromParcel(Parcel parcel) {
            return new Entity(parcel);
        }

        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };

}
