/*
 * Gathers container metadata entries by type, keeping at most one udta, mdta and mvhd entry plus a
 * set of vendor entries. The constructor supplies defaults: a UdtaMetadata built with 0, and an
 * MvhdMetadata given the current time for both arguments. mdtaMetadata stays null until one is
 * added.
 */
package unnamed;

import java.util.HashSet;

public final class MetadataCollector {
    public UdtaMetadata udtaMetadata;
    public MdtaMetadata mdtaMetadata;
    public MvhdMetadata mvhdMetadata;
    public final HashSet otherEntries;

    public MetadataCollector() {
        this.udtaMetadata = new UdtaMetadata(0);
        this.otherEntries = new HashSet();
        // Current time in seconds since 1904-01-01.
        long now = System.currentTimeMillis() / 1000L + 2082844800L;
        this.mvhdMetadata = new MvhdMetadata(now, now);
    }

    /**
     * A later entry of the same type replaces the earlier one. Vendor entries accumulate, and
     * duplicates collapse under HashSet equality. Any other type goes to Assertions.fail.
     */
    public final void addMetadata(androidx.media3.common.f.a entry) {
        if (entry instanceof UdtaMetadata) {
            this.udtaMetadata = (UdtaMetadata)entry;
            return;
        }
        if (entry instanceof MdtaMetadata) {
            this.mdtaMetadata = (MdtaMetadata)entry;
            return;
        }
        if (entry instanceof MvhdMetadata) {
            this.mvhdMetadata = (MvhdMetadata)entry;
            return;
        }
        if (entry instanceof VendorMetadata) {
            this.otherEntries.add((VendorMetadata)entry);
            return;
        }
        Assertions.fail("Unsupported metadata");
    }
}
