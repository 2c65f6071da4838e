/*
 * Converts millimetre or inch lengths to and from whole printer dots at a given dpi, with each
 * constant supplying its own formula.
 */
package com.dalvitro.sdk.util;

public enum Unit {
	MM {
		public int toDots(float value, int dpi) {
			// Rounds to the nearest dot: 10 mm at 203 dpi is 79.92, so 80.
			return Math.round((value / 25.4f) * dpi);
		}

		public float fromDots(int value, int dpi) {
			return (value / (float) dpi) * 25.4f;
		}
	},
	INCH {
		public int toDots(float value, int dpi) {
			return Math.round(value * dpi);
		}

		public float fromDots(int value, int dpi) {
			return value / (float) dpi;
		}
	};

	public abstract int toDots(float value, int dpi);

	public abstract float fromDots(int dots, int dpi);
}
