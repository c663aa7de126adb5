package unnamed;

import com.lanretro.liveupdate.JluToSesa;

public class JluToSesaHolder {

	private JluToSesa jluToSesa;
	private boolean   initialized;

	public JluToSesaHolder() {
		this.initialized = false;
	}

	// Lazy initialization. We retrieve a JluToSesa object
	// only if we want to use SESA. Otherwise we dont.
	public JluToSesa getJluToSesa() {
		try {
			if (!this.initialized) {
				if (SesaInstallChecker.isInstalled() && SesaInstallChecker.isSupported()) {
					this.jluToSesa = new JluToSesa();
				}
				this.initialized = true;
			} 
		} catch(Exception e) {
			this.jluToSesa = null;
		}
		return this.jluToSesa;
	}

}
