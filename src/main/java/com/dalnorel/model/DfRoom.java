package com.dalnorel.model;

import java.io.Serializable;

/**
 * A room of a food business, listed in ComInfo.roomList. No field of it is read yet.
 */
public class DfRoom implements Serializable {
	private static final long serialVersionUID = 1L;
}
