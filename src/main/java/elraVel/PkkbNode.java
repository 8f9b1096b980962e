package elraVel;

import PKKB.DbDevice;

/**
 * Wezel drzewa urzadzen: wpis z bazy danych, blok danych (indeksy i napisy)
 * oraz obiekt urzadzenia, ktory DeviceFactory moze wymienic przy zmianie typu;
 * blok danych zostaje przy wezle
 */
public class PkkbNode implements Comparable<PkkbNode> {
	private DbDevice dbDev;
	private PkkbDataBlock dataBlock = new PkkbDataBlock();
	PkkbDevice pkDev = null;

	public PkkbNode(DbDevice dbDevice) throws PkkbException {
		if (dbDevice == null)
			throw new PkkbException("Brak opisu urz\u0105dzenia z bazy danych!");
		dbDev = dbDevice;
	}

	public DbDevice getDbDev() {
		return dbDev;
	}

	public PkkbDataBlock getDataBlock() {
		return dataBlock;
	}

	public PkkbDevice getPkDev() {
		return pkDev;
	}

	public void setPkDev(PkkbDevice dev) {
		pkDev = dev;
	}

	@Override
	public int compareTo(PkkbNode other) {
		return Long.compare(dbDev.getId(), other.dbDev.getId());
	}
}
