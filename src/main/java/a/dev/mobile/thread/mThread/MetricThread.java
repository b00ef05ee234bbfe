/*
 * Holds one row of the metric thread list: nominal diameter, pitch, tolerance, a row id and a
 * header flag. The fields other than rowId are package-private, so the adapter in this package
 * reads them directly. Only the two-double constructor sets header to true. The other constructors
 * leave pitch at 0 or tolerance null when they are not given.
 */
package a.dev.mobile.thread.mThread;

public final class MetricThread {

    private int rowId;
    double nominalDiameter;
    double pitch;
    String tolerance;
    boolean header;

    // Nominal diameter only - row_iso
    public MetricThread(double nominalDiameter) {
        this.rowId = 0;
        this.nominalDiameter = nominalDiameter;
        this.pitch = 0D;
        this.tolerance = null;
        this.header = false;
    }

    // Header - row_header_iso
    public MetricThread(double nominalDiameter, double pitch) {
        this.rowId = 0;
        this.nominalDiameter = nominalDiameter;
        this.pitch = pitch;
        this.tolerance = null;
        this.header = true;
    }

    // Nominal diameter + pitch - row_iso
    public MetricThread(double nominalDiameter, double pitch, byte marker) {
        this.rowId = 0;
        this.nominalDiameter = nominalDiameter;
        this.pitch = pitch;
        this.tolerance = null;
        this.header = false;
    }

    // Item
    public MetricThread(int rowId, double nominalDiameter, double pitch, String tolerance) {
        this.rowId = rowId;
        this.nominalDiameter = nominalDiameter;
        this.pitch = pitch;
        this.tolerance = tolerance;
        this.header = false;
    }

    /**
     * Lists the row id, diameter, pitch and tolerance on separate lines but leaves out the header
     * flag; rows built without a tolerance print "null".
     */
    @Override
    public String toString() {
        return  "_id: " + rowId + "\n" +
                "nomDiam: " + nominalDiameter + "\n" +
                "pitch: " + pitch + "\n" +
                "tolerance: " + tolerance;
    }
}
