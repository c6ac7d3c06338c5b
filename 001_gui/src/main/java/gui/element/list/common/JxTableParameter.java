/*
 * A Vector used as a parameter list; index 0 holds a simple value that typed getters read,
 * returning -1 or "" when reading fails.
 */
package gui.element.list.common;

import java.util.Vector;

@Deprecated
public class JxTableParameter extends Vector<Object> {

	public static JxTableParameter createSimple(final Object value) {
		JxTableParameter param = new JxTableParameter();
		param.setValue(value);
		return param;
	}

	/**
	 * für vereinfachtes arbeiten mit Parameter Objekten
	 */
	public int getSimpleInterValue() {
		try {
			// An Integer is returned directly, while a Long goes through its string and parseInt,
			// so 5L becomes 5. A Long above Integer.MAX_VALUE, an empty vector or another type
			// yields -1, which cannot be told apart from a stored -1.
			if (this.get(0) instanceof Integer) {
				return ((Integer) this.get(0)).intValue();
			} else if (this.get(0) instanceof Long) {
				return Integer.parseInt(this.getSimpleStringValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long getSimpleLongValue() {
		try {
			if (this.get(0) instanceof Integer) {
				return new Long(((Integer) this.get(0)).intValue());
			} else if (this.get(0) instanceof Long) {
				return ((Long) this.get(0)).longValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public String getSimpleStringValue() {
		try {
			return this.get(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public void setValue(Object value) {
		this.setValue(0, value);
	}

	public void setValue(int index, Object value) {
		// The vector is padded with nulls up to the index, so setValue(2, x) on an empty vector
		// gives [null, null, x].
		while (this.size() <= index) {
			super.add(null);
		}
		super.set(index, value);
	}

	@Override
	public void add(int index, Object value) {
		// add at an index overwrites that slot instead of shifting later elements.
		this.set(index, value);
	}

}
