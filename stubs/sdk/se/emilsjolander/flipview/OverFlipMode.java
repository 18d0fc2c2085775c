// Stand-in for the FlipView library (not served here): how flipping past either end shows.
package se.emilsjolander.flipview;

public enum OverFlipMode {
	GLOW, RUBBER_BAND
}
