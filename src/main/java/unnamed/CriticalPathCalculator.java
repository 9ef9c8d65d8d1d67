/*
 * Two recursive walks over a graph of DependencyNodes that find the smallest and largest offset
 * reachable from a node, adding each target's margin along the way and crossing a run between its
 * end and start by the run's wrap dimension.
 */
package unnamed;

import java.util.ArrayList;

public final class CriticalPathCalculator {

	/**
	 * Helper runs end the walk at once, and targets in the same run are skipped, so the walk only
	 * leaves through other runs. Example: from an end node with value 100 and wrap dimension 30,
	 * base is 70, and the result is the least of the target results, the walk from start with 70,
	 * and 70 minus start's margin.
	 */
	public static long computeMinBound(DependencyNode node, long value) {

		WidgetRun owner = node.run;
		ArrayList children = node.targets;
		if (owner instanceof HelperRun) {
			return value;
		}
		long minValue = value;
		int count = children.size();
		for (int i = 0; i < count; i++) {
			Dependency child = (Dependency) children.get(i);
			if (child instanceof DependencyNode) {
				DependencyNode childNode = (DependencyNode) child;
				if (childNode.run != owner) {

					minValue = Math.min(minValue, computeMinBound(childNode, value + childNode.margin));
				}
			}
		}
		DependencyNode after = owner.end;
		DependencyNode before = owner.start;
		if (node == after) {
			long base = value - owner.getWrapDimension();
			return Math.min(
					Math.min(minValue, computeMinBound(before, base)), base - before.margin);
		}
		return minValue;
	}

	/**
	 * Mirror of computeMinBound: takes maxima and crosses from the start node forward, adding the
	 * wrap dimension to the value and subtracting the end node's margin.
	 */
	public static long computeMaxBound(DependencyNode node, long value) {

		WidgetRun owner = node.run;
		ArrayList children = node.targets;
		if (owner instanceof HelperRun) {
			return value;
		}
		long maxValue = value;
		int count = children.size();
		for (int i = 0; i < count; i++) {
			Dependency child = (Dependency) children.get(i);
			if (child instanceof DependencyNode) {
				DependencyNode childNode = (DependencyNode) child;
				if (childNode.run != owner) {

					maxValue = Math.max(maxValue, computeMaxBound(childNode, value + childNode.margin));
				}
			}
		}
		DependencyNode before = owner.start;
		DependencyNode after = owner.end;
		if (node == before) {
			long base = owner.getWrapDimension() + value;
			return Math.max(
					Math.max(maxValue, computeMaxBound(after, base)), base - after.margin);
		}
		return maxValue;
	}


	public ArrayList nodes;
	public WidgetRun layoutNode;
}
