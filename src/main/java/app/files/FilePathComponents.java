/*
 * Value holder that pairs a root directory with a list of path segments; equals and hashCode both
 * use the two fields, so two instances match when their roots and their segments are equal.
 */
package app.files;

import java.io.File;
import java.util.List;

public final class FilePathComponents {

	public final File root;

	public final Object segments;

	public FilePathComponents(File root, List segments) {
		this.root = root;
		this.segments = segments;
	}

	public final boolean equals(Object object) {
		if (this != object) {
			if (object instanceof FilePathComponents) {
				FilePathComponents other = (FilePathComponents) object;
				if (this.root.equals(other.root) && this.segments.equals(other.segments)) {
					return true;
				}

				return false;
			}
			return false;
		}
		return true;
	}

	public final int hashCode() {
		// With a root hash of 7 and a segments hash of 3 this gives 7 * 31 + 3 = 220; a null field
		// throws here.
		return this.root.hashCode() * 31 + this.segments.hashCode();
	}

	public final String toString() {
		return "FilePathComponents(root=" + this.root + ", segments=" + this.segments + ")";
	}
}
