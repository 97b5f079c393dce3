/*
 * Supplies three icon sets: one for server, database and tablespace nodes, one for containers and
 * one for modes. Each set maps every TreeUiRule.Source listed in its constructor to a
 * SourceImages, which picks an image for each selection outcome. OracleRmanUiNode, for example,
 * asks node().getImage with its rule result. The sets are created once in the constructor, and
 * their maps are immutable, so the same instances are shared by every caller.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.model.BrokenSourceImages;
import com.jalvelio.ui.model.EntryImages;
import com.jalvelio.ui.model.NoneSourceImages;
import com.jalvelio.ui.model.SourceImages;
import com.jalvelio.ui.model.TreeUiRule;
import com.jalvelio.ui.model.UiNodeImages;
import com.google.common.collect.ImmutableMap;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component and built through the no-argument constructor.
 */
@Component
class OracleRmanUiImages {
	private final ModeImages mode;
	private final ContainerImages container;
	private final UiNodeImages node;

	public OracleRmanUiImages() {
		mode = new ModeImages();
		container = new ContainerImages();
		node = new NodeImages();
	}

	public UiNodeImages node() {
		return node;
	}

	public EntryImages container() {
		return container;
	}

	public EntryImages mode() {
		return mode;
	}

	/**
	 * Node icons: unlike the container and mode sets, this one also has a logical icon and
	 * complete per-outcome tables for profile and user rules.
	 */
	private static class NodeImages extends UiNodeImages {
		private final ImmutableMap<TreeUiRule.Source, SourceImages> sourceMap;

		NodeImages() {
			ImmutableMap.Builder<TreeUiRule.Source, SourceImages> builder = ImmutableMap.builder();
			// FEATURE and NONE both use NoneSourceImages, constructed with this set as its
			// EntryImages. SYSTEM extends that behaviour and overrides only the global-excluded
			// icon.
			builder.put(TreeUiRule.Source.FEATURE, new NoneSourceImages(this));
			builder.put(TreeUiRule.Source.SYSTEM, new SystemSourceImages(this));
			builder.put(TreeUiRule.Source.PROFILE, new ProfileSourceImages());
			builder.put(TreeUiRule.Source.USER, new UserSourceImages());
			builder.put(TreeUiRule.Source.DEFAULT, new DefaultSourceImages());
			builder.put(TreeUiRule.Source.NONE, new NoneSourceImages(this));
			// ImmutableMap.Builder rejects duplicate keys at build(), so each Source can be put
			// only once. A Source that is not put here makes source() return null.
			sourceMap = builder.build();
		}

		@Override
		public UiImage logical() {
			return UiImage.NODE_LOGICAL;
		}

		@Override
		public UiImage none() {
			return UiImage.NODE;
		}

		@Override
		public UiImage childIncluded() {
			return UiImage.NODE_CHILD_INCLUDED;
		}

		@Override
		public SourceImages source(TreeUiRule.Source source) {
			return sourceMap.get(source);
		}

		/**
		 * Same as the NONE behaviour except for the icon shown when a system rule excludes
		 * globally.
		 */
		private static class SystemSourceImages extends NoneSourceImages {

			SystemSourceImages(EntryImages images) {
				super(images);
			}

			@Override
			public UiImage globalExcluded() {
				return UiImage.NODE_SYSTEM_GLOBAL_EXCLUDED;
			}
		}

		/**
		 * Profile and user rules each have their own icon for every outcome, including the filter
		 * and global-exclusion states.
		 */
		private static class ProfileSourceImages implements SourceImages {
			@Override
			public UiImage included() {
				return UiImage.NODE_PROFILE_INCLUDED;
			}

			@Override
			public UiImage includedChildExcluded() {
				return UiImage.NODE_PROFILE_INCLUDED_CHILD_EXCLUDED;
			}

			@Override
			public UiImage excluded() {
				return UiImage.NODE_PROFILE_EXCLUDED;
			}

			@Override
			public UiImage filterIncluded() {
				return UiImage.NODE_PROFILE_FILTER_INCLUDED;
			}

			@Override
			public UiImage filterIncludedChildExcluded() {
				return UiImage.NODE_PROFILE_FILTER_INCLUDED_CHILD_EXCLUDED;
			}

			@Override
			public UiImage filterExcluded() {
				return UiImage.NODE_PROFILE_FILTER_EXCLUDED;
			}

			@Override
			public UiImage globalExcluded() {
				return UiImage.NODE_PROFILE_GLOBAL_EXCLUDED;
			}
		}

		private static class UserSourceImages implements SourceImages {
			@Override
			public UiImage included() {
				return UiImage.NODE_USER_INCLUDED;
			}

			@Override
			public UiImage includedChildExcluded() {
				return UiImage.NODE_USER_INCLUDED_CHILD_EXCLUDED;
			}

			@Override
			public UiImage excluded() {
				return UiImage.NODE_USER_EXCLUDED;
			}

			@Override
			public UiImage filterIncluded() {
				return UiImage.NODE_USER_FILTER_INCLUDED;
			}

			@Override
			public UiImage filterIncludedChildExcluded() {
				return UiImage.NODE_USER_FILTER_INCLUDED_CHILD_EXCLUDED;
			}

			@Override
			public UiImage filterExcluded() {
				return UiImage.NODE_USER_FILTER_EXCLUDED;
			}

			@Override
			public UiImage globalExcluded() {
				return UiImage.NODE_USER_GLOBAL_EXCLUDED;
			}
		}

		/**
		 * A default rule overrides only the two included outcomes; every other outcome comes from
		 * BrokenSourceImages.
		 */
		private static class DefaultSourceImages extends BrokenSourceImages {
			@Override
			public UiImage included() {
				return UiImage.NODE_DEFAULT_INCLUDED;
			}

			@Override
			public UiImage includedChildExcluded() {
				return UiImage.NODE_DEFAULT_INCLUDED_CHILD_EXCLUDED;
			}
		}
	}

	/**
	 * Containers use the SQL icon family. SYSTEM and PROFILE map straight to BrokenSourceImages,
	 * so only user and default rules have container-specific icons.
	 */
	private static class ContainerImages extends EntryImages {
		private final ImmutableMap<TreeUiRule.Source, SourceImages> sourceMap;

		ContainerImages() {
			ImmutableMap.Builder<TreeUiRule.Source, SourceImages> builder = ImmutableMap.builder();
			builder.put(TreeUiRule.Source.FEATURE, new NoneSourceImages(this));
			builder.put(TreeUiRule.Source.SYSTEM, new BrokenSourceImages());
			builder.put(TreeUiRule.Source.PROFILE, new BrokenSourceImages());
			builder.put(TreeUiRule.Source.USER, new UserSourceImages());
			builder.put(TreeUiRule.Source.DEFAULT, new DefaultSourceImages());
			builder.put(TreeUiRule.Source.NONE, new NoneSourceImages(this));
			sourceMap = builder.build();
		}

		@Override
		public UiImage none() {
			return UiImage.SQL;
		}

		@Override
		public UiImage childIncluded() {
			return UiImage.SQL_CHILD_INCLUDED;
		}

		@Override
		public SourceImages source(TreeUiRule.Source source) {
			return sourceMap.get(source);
		}

		private static class DefaultSourceImages extends BrokenSourceImages {
			@Override
			public UiImage included() {
				return UiImage.SQL_DEFAULT_INCLUDED;
			}

			@Override
			public UiImage includedChildExcluded() {
				return UiImage.SQL_DEFAULT_INCLUDED_CHILD_EXCLUDED;
			}
		}

		/**
		 * User rules on containers have their own images for included,
		 * included-with-excluded-child and excluded. The filter and global outcomes fall through
		 * to BrokenSourceImages.
		 */
		private static class UserSourceImages extends BrokenSourceImages {
			@Override
			public UiImage included() {
				return UiImage.SQL_USER_INCLUDED;
			}

			@Override
			public UiImage includedChildExcluded() {
				return UiImage.SQL_USER_INCLUDED_CHILD_EXCLUDED;
			}

			@Override
			public UiImage excluded() {
				return UiImage.SQL_USER_EXCLUDED;
			}
		}
	}

	/**
	 * Mode entries use only two images. SQL_MODE covers none and user-excluded, and
	 * SQL_MODE_CHILD_INCLUDED covers child-included plus every included outcome of user and
	 * default rules.
	 */
	private static class ModeImages extends EntryImages {
		private final ImmutableMap<TreeUiRule.Source, SourceImages> sourceMap;

		ModeImages() {
			ImmutableMap.Builder<TreeUiRule.Source, SourceImages> builder = ImmutableMap.builder();
			builder.put(TreeUiRule.Source.FEATURE, new NoneSourceImages(this));
			builder.put(TreeUiRule.Source.SYSTEM, new BrokenSourceImages());
			builder.put(TreeUiRule.Source.PROFILE, new BrokenSourceImages());
			builder.put(TreeUiRule.Source.USER, new UserSourceImages());
			builder.put(TreeUiRule.Source.DEFAULT, new DefaultSourceImages());
			builder.put(TreeUiRule.Source.NONE, new NoneSourceImages(this));
			sourceMap = builder.build();
		}

		@Override
		public UiImage none() {
			return UiImage.SQL_MODE;
		}

		@Override
		public UiImage childIncluded() {
			return UiImage.SQL_MODE_CHILD_INCLUDED;
		}

		@Override
		public SourceImages source(TreeUiRule.Source source) {
			return sourceMap.get(source);
		}

		private static class DefaultSourceImages extends BrokenSourceImages {
			@Override
			public UiImage included() {
				return UiImage.SQL_MODE_CHILD_INCLUDED;
			}

			@Override
			public UiImage includedChildExcluded() {
				return UiImage.SQL_MODE_CHILD_INCLUDED;
			}
		}

		private static class UserSourceImages extends BrokenSourceImages {
			@Override
			public UiImage included() {
				return UiImage.SQL_MODE_CHILD_INCLUDED;
			}

			@Override
			public UiImage includedChildExcluded() {
				return UiImage.SQL_MODE_CHILD_INCLUDED;
			}

			@Override
			public UiImage excluded() {
				return UiImage.SQL_MODE;
			}
		}
	}
}
