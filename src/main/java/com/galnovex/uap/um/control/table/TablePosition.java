package com.galnovex.uap.um.control.table;

/**
 * Which part of a table a grid belongs to: the header rows or the content rows. The part picks
 * the colours of the table style.
 */
public enum TablePosition {
	/**
	 * Header cells and content cells look up different colours in TableStyle.
	 */
	Header, Content
}
