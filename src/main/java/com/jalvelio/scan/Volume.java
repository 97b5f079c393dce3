package com.jalvelio.scan;

import com.jalvelio.common.treepath.TreePath;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Represents a volume.
 */
public interface Volume
{
	String getName();

	TreePath getRootPath();

	boolean isSecurityInfoAccessible();

	/**
	 * Indicates whether this volume supports archiving.
	 *
	 * @return true if archiving is supported, false otherwise.
	 */
	default boolean isArchivingSupported()
	{
		return false;
	}

	/**
	 * Indicates whether this volume should skip files that are marked offline.
	 *
	 * @return true if the files marked offline should be skipped, false otherwise.
	 */
	default boolean isFilesMarkedOfflineSkipped()
	{
		return false;
	}

	/**
	 * Set whether files marked offline should be skipped.
	 *
	 * @param skip true if files marked offline should be skipped, false otherwise.
	 */
	default void setFilesMarkedOfflineSkipped(boolean skip)
	{
	}

	/**
	 * Gets the file system type, if known.
	 *
	 * @return If volume has a recognized file system type, the value string identifying it.
	 */
	default Optional<String> getFileSystemType()
	{
		return Optional.empty();
	}

	Iterable<Device> getDevices();

	Collection<Volume.MountPoint> getMountPoints();

	Set<TreePath> getMountNodes();

	MountInput getMountInput(TreePath treePath);

	MountOutput getMountOutput(TreePath mountPoint);

	/**
	 * Indicates whether the traversal for this volume should be using the "Legacy" strategy.
	 *
	 * @return true for legacy traversal, false otherwise.
	 */
	default boolean isUseLegacyTraversal()
	{
		return false;
	}

	/**
	 * Enables or disables legacy traversal on the volume.
	 *
	 * @param useLegacyTraversal true to enable legacy traversal, false otherwise.
	 */
	default void setUseLegacyTraversal(boolean useLegacyTraversal)
	{
	}

	/**
	 * To be used as a superclass for decorating volumes.
	 */
	class Adapter implements Volume
	{
		/**
		 * Protected so subclasses can reach the wrapped volume; every method not overridden passes
		 * straight through to it.
		 */
		protected Volume volume;

		public Adapter(Volume volume)
		{
			this.volume = volume;
		}

		@Override
		public String getName()
		{
			return volume.getName();
		}

		@Override
		public TreePath getRootPath()
		{
			return volume.getRootPath();
		}

		@Override
		public boolean isSecurityInfoAccessible()
		{
			return volume.isSecurityInfoAccessible();
		}

		@Override
		public boolean isArchivingSupported()
		{
			return volume.isArchivingSupported();
		}

		/**
		 * Indicates whether this volume should skip files that are marked offline.
		 *
		 * @return true if the files marked offline should be skipped, false otherwise.
		 */
		@Override
		public boolean isFilesMarkedOfflineSkipped()
		{
			return volume.isFilesMarkedOfflineSkipped();
		}

		/**
		 * Set whether files marked offline should be skipped.
		 *
		 * @param skip true if files marked offline should be skipped, false otherwise.
		 */
		@Override
		public void setFilesMarkedOfflineSkipped(boolean skip)
		{
			// Forwards the setting to the wrapped volume, so the change is seen by every adapter
			// that shares that volume.
			volume.setFilesMarkedOfflineSkipped(skip);
		}

		@Override
		public Iterable<Device> getDevices()
		{
			return volume.getDevices();
		}

		@Override
		public Collection<MountPoint> getMountPoints()
		{
			return volume.getMountPoints();
		}

		@Override
		public Set<TreePath> getMountNodes()
		{
			return volume.getMountNodes();
		}

		@Override
		public MountInput getMountInput(TreePath treePath)
		{
			return volume.getMountInput(treePath);
		}

		@Override
		public MountOutput getMountOutput(TreePath mountPath)
		{
			return volume.getMountOutput(mountPath);
		}

		/**
		 * Indicates whether the traversal for this volume should be using the "Legacy" strategy.
		 *
		 * @return true for legacy traversal, false otherwise.
		 */
		@Override
		public boolean isUseLegacyTraversal()
		{
			return volume.isUseLegacyTraversal();
		}

		/**
		 * Enables or disables legacy traversal on the volume.
		 *
		 * @param useLegacyTraversal true to enable legacy traversal, false otherwise.
		 */
		@Override
		public void setUseLegacyTraversal(boolean useLegacyTraversal)
		{
			// Forwards to the wrapped volume instead of keeping a local flag, so the getter and
			// setter always stay in step.
			volume.setUseLegacyTraversal(useLegacyTraversal);
		}
	}

	/**
	 * Representation of a mount point of a volume.
	 */
	public class MountPoint implements Comparable<MountPoint>
	{
		private final TreePath treePath;
		/**
		 * Holds three states: true, false, or empty when the read-only state is unknown.
		 */
		private final Optional<Boolean> readOnly;

		public MountPoint(@Nonnull TreePath treePath)
		{
			// The read-only state is left empty here, meaning unknown, which is neither true nor
			// false and does not equal a mount point built with either.
			this(treePath, Optional.empty());
		}

		public MountPoint(@Nonnull TreePath treePath, @Nonnull Optional<Boolean> readOnly)
		{
			this.treePath = treePath;
			this.readOnly = readOnly;
		}

		public TreePath getTreePath()
		{
			return treePath;
		}

		/**
		 * Indicates whether the mount point is read-only.
		 *
		 * @return true if the mount point is read-only, false otherwise, empty if unknown.
		 */
		public Optional<Boolean> isReadOnly()
		{
			return readOnly;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			// Uses an exact class match rather than instanceof, so a subclass instance never
			// equals a plain MountPoint even with the same fields.
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}
			MountPoint that = (MountPoint)o;
			return Objects.equals(treePath, that.treePath) &&
				Objects.equals(readOnly, that.readOnly);
		}

		@Override
		public int hashCode()
		{
			// Hashes the same two fields that equals compares, so equal mount points always land
			// in the same hash bucket.
			return Objects.hash(treePath, readOnly);
		}

		@Override
		public int compareTo(@Nonnull MountPoint o)
		{
			// Orders by tree path alone, so two mount points on the same path but with different
			// read-only values compare as 0 while equals returns false; sorted sets and maps will
			// keep only one of them.
			return treePath.compareTo(o.treePath);
		}
	}
}
