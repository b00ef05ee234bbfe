/*
 * Holds one trapezoidal thread row: nominal diameter, pitch, tolerance and row id, with the fields
 * read directly by the adapter in this package. None of the constructors sets header to true, so
 * every instance is a normal, enabled row. Rows built without a pitch get 0, and rows built
 * without a tolerance keep it null. toString lists every field except header.
 */
package dev.mobile.thread.trThread;

public final class TrapezoidalThread {

    private int rowId;
    double nominalDiameter;
    double pitch;
    String tolerance;
    boolean header;

    public TrapezoidalThread(double nominalDiameter) {
        this.rowId = 0;
        this.nominalDiameter = nominalDiameter;
        this.pitch = 0D;
        this.tolerance = null;
        this.header = false;
    }

    public TrapezoidalThread(double nominalDiameter, double pitch) {
        this.rowId = 0;
        this.nominalDiameter = nominalDiameter;
        this.pitch = pitch;
        this.tolerance = null;
        this.header = false;
    }

    /**
     * This is the only constructor that stores a row id, which is read only by toString.
     */
    public TrapezoidalThread(int rowId, double nominalDiameter, double pitch, String tolerance) {
        this.rowId = rowId;
        this.nominalDiameter = nominalDiameter;
        this.pitch = pitch;
        this.tolerance = tolerance;
        this.header = false;
    }

    @Override
    public String toString() {
        return  "_id: " + rowId + "\n" +
                "nomDiam: " + nominalDiameter + "\n" +
                "pitch: " + pitch + "\n" +
                "tolerance: " + tolerance;
    }
}
