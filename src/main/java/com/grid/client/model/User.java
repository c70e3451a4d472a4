/*
 * Plain holder of a user's id, name, password and team; each field is read and written through its
 * own getter and setter, with no checks.
 */
package com.grid.client.model;

public class User {
	private int id;
	private String name;
	private String password;
	private Team team;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}
}
