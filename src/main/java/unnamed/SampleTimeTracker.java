/*
 * Buffers samples in timestamp groups before passing them to a SampleConsumer: queue copies each
 * sample into a pooled buffer and adds it to the current group or a new one in a priority queue,
 * and trimGroups flushes groups from the queue's head while the count exceeds sizeLimit. Flushed
 * buffers and groups go back to free stacks for reuse. A limit of -1 means unbounded and 0 means
 * everything passes straight through.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.PriorityQueue;

public final class SampleTimeTracker {

	public SampleTimeTracker(SampleConsumer g) {

		this.output = g;
		this.freeBuffers = new ArrayDeque();
		this.freeGroups = new ArrayDeque();
		this.pendingGroups = new PriorityQueue();
		this.sizeLimit = -1;
	}

	public final void queue(long timeUs, ParsableBytes b) {
        // The unset-time marker and a zero limit skip buffering; the sample goes out at once,
        // uncopied.
        if (timeUs == -9223372036854775807L || this.sizeLimit == 0) {
            this.output.consume(timeUs, b);
        } else if (this.sizeLimit == -1 || this.pendingGroups.size() < this.sizeLimit || timeUs >= ((SampleGroup) this.pendingGroups.peek()).timeUs) {
            ArrayDeque deque = this.freeBuffers;
			ParsableBytes buffer = deque.isEmpty() ? new ParsableBytes() : (ParsableBytes) deque.pop();
            buffer.reset(b.bytesLeft());
            // Copies from the input's current position; the input's own position is not moved.
            System.arraycopy(b.data, b.position, buffer.data, 0, buffer.bytesLeft());
            // Consecutive samples with the same time share a group; a different time, even one
            // seen earlier, starts a new group.
            if (this.currentGroup == null || timeUs != this.currentGroup.timeUs) {
                ArrayDeque deque2 = this.freeGroups;
				SampleGroup group;
				if (deque2.isEmpty()) {
					group = new SampleGroup();
				} else {
					group = (SampleGroup) deque2.pop();
				}
                ArrayList list = group.samples;
                Preconditions.checkArgument(timeUs != -9223372036854775807L);
                // Pooled groups must come back empty, which trimGroups ensures by clearing samples
                // before pushing them.
                Preconditions.checkState(list.isEmpty());
                group.timeUs = timeUs;
                list.add(buffer);
                this.pendingGroups.add(group);
                this.currentGroup = group;
                if (this.sizeLimit != -1) {
                    // Adding a group may exceed the limit by one, so the head group is flushed at
                    // once.
                    trimGroups(this.sizeLimit);
                    return;
                }
                return;
            }
            this.currentGroup.samples.add(buffer);
        } else {
            this.output.consume(timeUs, b);
        }
    }

	public final void setSizeLimit(int i) {
		// Only limits of 0 or more are accepted, so unbounded -1 cannot be set again; lowering the
		// limit flushes surplus groups immediately.
		Preconditions.checkState(i >= 0);
		this.sizeLimit = i;
		trimGroups(this.sizeLimit);
	}

	public final void trimGroups(int size) {
		while (this.pendingGroups.size() > size) {
			SampleGroup timestampedGroup = (SampleGroup) this.pendingGroups.poll();
			String tag = EmptyTag.TAG;
			for (int i = 0; i < timestampedGroup.samples.size(); i++) {
				this.output.consume(timestampedGroup.timeUs, (ParsableBytes) timestampedGroup.samples.get(i));
				this.freeBuffers.push((ParsableBytes) timestampedGroup.samples.get(i));
			}
			timestampedGroup.samples.clear();
			// A flushed group with the current time must stop being current, or later samples
			// would be added to a pooled group.
			if (this.currentGroup != null && this.currentGroup.timeUs == timestampedGroup.timeUs) {
				this.currentGroup = null;
			}
			this.freeGroups.push(timestampedGroup);
		}
	}

	public final SampleConsumer output;
	public SampleGroup currentGroup;
	public final ArrayDeque freeBuffers;
	public final ArrayDeque freeGroups;
	public final PriorityQueue pendingGroups;
	public int sizeLimit;
}
