package unnamed;

/** Exceptional state whose resumed flag is accessed through a field offset. */
public final class FailedResume extends ResumableState
{
    /** Offset of the resumed flag, for atomic access. */
    public static final long resumedOffset;
    private volatile int _resumed$volatile;

    static {
        try {
            resumedOffset = UnsafeAccess.UNSAFE.objectFieldOffset(FailedResume.class.getDeclaredField("_resumed$volatile"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public FailedResume(Throwable cause, boolean shouldResume)
    {
        super(cause, shouldResume);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
