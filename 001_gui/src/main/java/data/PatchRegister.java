/*
 * Registry of database patches keyed by version string, with each patch naming the version it must
 * be applied on. autoRegisterPatches fills it from the patches directory, and getPatchPath follows
 * the preVersion links backwards from a target version to the current one. The result is the
 * ordered list of patches to apply, and PatchPathNotExistsException is thrown when no chain
 * connects the two versions.
 */
package data;

import config.Config;

import data.exception.PatchPathNotExistsException;
import data.patch.Patch;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import version.Version;

/**
 * Registriert alle Patches. Versucht einen Pfad von einer Version zur anderen
 * zu finden.<br>
 * <br>
 */
public class PatchRegister extends TreeMap {

	public PatchRegister() throws Exception {
		this(false);
	}

	public PatchRegister(boolean autoRegisterPatches) throws Exception {
		if (autoRegisterPatches) {
			autoRegisterPatches();
		}
	}

	/**
	 * The version is normalised through Version.valueOf(...).toString(), the same form
	 * registerPatch uses as the key, so lookups match stored entries; returns null when no patch
	 * is registered.
	 */
	public Patch getPatch(String version) {
		version = Version.valueOf(version).toString();
		if (containsKey(version)) {
			return (Patch) get(version);
		} else
			return null;
	}

	/**
	 * A missing or unreadable patches folder makes listFiles return null, which leaves the
	 * registry unchanged.
	 */
	public void autoRegisterPatches() throws Exception {
		File mainDir = new File("./patches");
		File[] pDirs = mainDir.listFiles();
		if (pDirs == null) {
			return;
		}
		for (int d = 0; d < pDirs.length; d++) {
			File pDir = pDirs[d];
			if (pDir.isDirectory()) {
				// Only directories whose names start with v or V count as patches; each must
				// contain an info.txt with preVersion and version entries.
				if (pDir.getName().toUpperCase().startsWith("V")) {
					File infoFile = new File(pDir.getPath() + "/info.txt");
					Config info = new Config(infoFile);
					String preVersion = Version.valueOf(
							info.getProperty("preVersion")).toString();
					String version = Version.valueOf(
							info.getProperty("version")).toString();
					registerPatch(new Patch(version, preVersion));
					info = null;
				}
			}
		}
	}

	/**
	 * The key is the patch's version, so a second patch with the same version replaces the first.
	 */
	public void registerPatch(Patch patch) {
		put(patch.getVersion(), patch);
	}

	/**
	 * Builds the list oldest first. Example: patches registered for 1.14.0, 1.15.0 (pre 1.14.0)
	 * and 1.16.0 (pre 1.15.0); a path from 1.14.0 to 1.16.0 starts with [1.16.0], adds 1.15.0 at
	 * the front, then reaches 1.14.0 and stops with [1.15.0, 1.16.0]. The current version's own
	 * patch is never included.
	 */
	public ArrayList<Patch> getPatchPath(String currentVersion,
			String targetVersion) throws PatchPathNotExistsException {
		ArrayList<Patch> v = new ArrayList<Patch>();
		Patch patch = null;
		currentVersion = Version.valueOf(currentVersion).toString();
		targetVersion = Version.valueOf(targetVersion).toString();
		boolean currentfound = false;
		boolean doBreak = false;
		// A target without a registered patch leaves currentfound false and ends in the exception
		// below.
		if (containsKey(targetVersion)) {
			patch = getPatch(targetVersion);
			v.add(patch);
		} else {
			doBreak = true;
		}
		while (!doBreak) {
			// The current version is recognised only on a looked-up patch, so it must itself be
			// registered; otherwise the chain breaks off here and the call fails.
			if (containsKey(patch.getPreVersion())) {
				patch = getPatch(patch.getPreVersion());
				if (patch.getVersion().equals(currentVersion)) {
					currentfound = true;
					doBreak = true;
				} else {
					v.add(0, patch);
				}
			} else {
				doBreak = true;
			}
		}
		if (!currentfound) {
			throw new PatchPathNotExistsException();
		}
		return v;
	}

	public static void main(String[] args) {
		try {
			PatchRegister patchRegister = new PatchRegister(true);
			patchRegister.getPatchPath("1.14.0", "1.16.0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
