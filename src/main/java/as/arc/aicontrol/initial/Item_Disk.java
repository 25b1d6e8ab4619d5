package as.arc.aicontrol.initial;

/**
 * One disk reported by list-disk. Capacity is kept twice: as shown (with unit) and in bytes as a
 * decimal string for the volume size calculation.
 */
public class Item_Disk {

	private String slot;
	private String DID;
	private String model;
	private String capacity;
	private String capacityByte;
	private boolean checked;

	public String getSlot() {
		return slot;
	}

	public void setSlot(String slot) {
		this.slot = slot;
	}

	public String getDID() {
		return DID;
	}

	public void setDID(String DID) {
		this.DID = DID;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getCapacityByte() {
		return capacityByte;
	}

	public void setCapacityByte(String capacityByte) {
		this.capacityByte = capacityByte;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
