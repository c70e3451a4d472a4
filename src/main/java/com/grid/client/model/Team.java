/*
 * Holds a team's id, name and role number, with a getter and setter for each; values are stored
 * exactly as given.
 */
package com.grid.client.model;

public class Team {
	private int id;
	private String name;
	private int role;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
