// Stand-in for com.github.maoabc.unrar.RarFile, an Android native unrar that is not served: the
// members that BrailleOnlineNavActivity and BrailleReadActivity call. The extraction itself is
// handed on to junrar.
package com.github.maoabc.unrar;

import java.io.IOException;

import com.github.junrar.Junrar;
import com.github.junrar.exception.RarException;

public class RarFile {

	private final String rarPath;

	public RarFile(String rarPath) {
		this.rarPath = rarPath;
	}

	public void extractAll(String destDir, String password) throws IOException {
		try {
			Junrar.extract(rarPath, destDir, password);
		} catch (RarException e) {
			throw new IOException(e);
		}
	}
}
