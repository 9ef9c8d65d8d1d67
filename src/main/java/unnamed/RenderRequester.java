package unnamed;

import java.util.Objects;

/**
 * Posts message 2 to the host's handler when one of the host's wakeup conditions holds.
 */
public final class RenderRequester
{
    public final PlaybackController host;

    public RenderRequester(PlaybackController host)
    {
        this.host = host;
    }

    public final void requestRender()
    {
        PlaybackController host = this.host;
        if (!host.alwaysWake) {
            if (host.hasWakeTarget) {
                Objects.requireNonNull(host.wakeTarget);
            } else if (!host.offloadScheduling) {
                return;
            }
        }
        host.handler.sendMessage(2);
    }
}
