/*
 * Abstract power supply whose user string is the data-block string at the number its subclass
 * returns from getUserStringNr.
 */
package elraVel;

import PKKB.PkkbString;

/**
 * Zasilacz buforowy KBZB na szynie PKKB
 */
public abstract class Zasilacz extends PkkbDevice {

	public Zasilacz(PkkbNode node) {
		super(node);
	}

	public abstract String getCpuId();

	public abstract int getUserStringNr();

	protected abstract boolean isConfigString(PkkbString index);

	@Override
	public String getUserString() {
		return getDataBlock().getString(getUserStringNr());
	}
}
