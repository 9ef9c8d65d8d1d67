package unnamed;

import java.io.File;

/**
 * consumed starts false, so only the first getFile call returns the held file.
 */
public final class SingleUseFile extends FileHolder {
    /**
     * If {@link #getFile()} has been already called or not
     */
    public boolean consumed;

    public SingleUseFile(File file) {
        super(file);
    }

    /**
     * Will return the file only once, then null.
     */
    @Override
    public final File getFile() {
        if (this.consumed) {
            return null;
        }
        this.consumed = true;
        return this.file;
    }
}
