package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class TreeNode extends TreeElement {

	public final long timestamp;

	/**
	 * A list of all leaves which are a direct child of this node
	 */
	public final ArrayList<TreeLeaf> leaves;
	/**
	 * A list of all containers which are a direct child of this node
	 */
	public final ArrayList<TreeNode> containers;

	/**
	 * Both child lists start empty and are final, so they are only ever mutated.
	 */
	public TreeNode(int type, long timestamp) {
		super(type);
		this.timestamp = timestamp;
		this.leaves = new ArrayList<TreeLeaf>();
		this.containers = new ArrayList<TreeNode>();
	}

	/**
	 * Returns just a container with the same type or null - it does not look for
	 * containers in the whole child tree
	 */
	public final TreeNode findContainer(int type) {
		// Returns the first match in list order; later containers of the same type are never
		// returned.
		int count = this.containers.size();
		TreeNode result = null;

		for (int index = 0; index < count; ++index) {
			TreeNode node = (TreeNode) this.containers.get(index);
			if (node.type == type) {
				result = node;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the direct leaf with the given type or null
	 */
	public final TreeLeaf findLeaf(int type) {
		// Returns the first matching leaf in list order; later duplicates are never returned.
		int count = this.leaves.size();
		TreeLeaf result = null;

		for (int index = 0; index < count; ++index) {
			TreeLeaf node = (TreeLeaf) this.leaves.get(index);
			if (node.type == type) {
				result = node;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns a string with the type, the direct leaves and the direct containers of this node
	 */
	@Override
	public final String toString() {
		// Prints children through their own toString. Containers recurse into their children, so a
		// deep tree produces a long string.
		return new StringBuilder(TreeElement.typeToString(this.type))
				.append(" leaves: ")
				.append(Arrays.toString(this.leaves.toArray()))
				.append(" containers: ")
				.append(Arrays.toString(this.containers.toArray()))
				.toString();
	}
}
