/*
 * Installs a device object on a node, chosen either by its stored database type or by the type
 * byte in its data block index table; both paths store it with setPkDev.
 */
package elraVel;

import RALSATRA.RALSATRA_2;

import TORVAREN.TORVAREN_2;

import ZENRIDEX.ZENRIDEX_2;

import DRATEVEX.KbUnknown;

import PKKB.PkkbIndexMap;

import lanmeRa.LanmeRa;

public class DeviceFactory {
	
	public static PkkbDevice makePkkbDevice(PkkbNode node) throws PkkbException {
		// A database id of 0 leaves the node's current device untouched.
		if( node.getDbDev().getId() == 0L ) {
			return node.getPkDev();
		}
		// Other ids always get a new instance; a null type falls to the placeholder.
		KabeDeviceType typ = node.getDbDev().getType();
		if( typ == null )
			typ = KabeDeviceType.KABE_TYP_NIEZNANY;
		
		switch (typ) {
		case KABE_TYP_ZAS_KBZB_38:
			node.setPkDev(new RALSATRA_2(node));
			break;
		case KABE_TYP_ZAS_KBZB_40:
			node.setPkDev(new ZENRIDEX_2(node));
			break;
		case KABE_TYP_ZAS_KBZB_39:
			node.setPkDev(new TORVAREN_2(node));
			break;
		case KABE_TYP_PKKB_IFACE:
			LanmeRa iface = LanmeRa.createNewIface(node);
			node.setPkDev(iface);
			break;
		default:
			node.setPkDev(new KbUnknown(node));
		}
		return node.getPkDev();
	}
	
	public static void checkTypeFromIndexTable(PkkbNode node) throws PkkbException {
		// Sign-extended: bytes above 127 become negative and map to the unknown type.
		int type = node.getDataBlock().getIndex(PkkbIndexMap.INDEX_DEVICE_TYPE.getValue());
		KabeDeviceType typ = KabeDeviceType.getEnum(type);
		// A device already of the matching class is kept, not rebuilt.
		switch (typ) {
		case KABE_TYP_ZAS_KBZB_38:
			if( ! (node.getPkDev() instanceof RALSATRA_2) ) {
				node.setPkDev(new RALSATRA_2(node));
			}
			break;
		case KABE_TYP_ZAS_KBZB_40:
			if( ! (node.getPkDev() instanceof ZENRIDEX_2) ) {
				node.setPkDev(new ZENRIDEX_2(node));
			}
			break;
		case KABE_TYP_ZAS_KBZB_39:
			if( ! (node.getPkDev() instanceof TORVAREN_2) ) {
				node.setPkDev(new TORVAREN_2(node));
			}
			break;
		case KABE_TYP_PKKB_IFACE:
			break;
		default:
			// keep an existing device; create a placeholder only if none is set
			if( node.pkDev == null ) {
				node.setPkDev(new KbUnknown(node));
			}
		}
	}

}
