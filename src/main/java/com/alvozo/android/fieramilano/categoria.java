/*
 * Holds a category caption, read once from a string resource or given directly, and an active flag
 * that starts false until setStatus changes it.
 */
package com.alvozo.android.fieramilano;

import android.content.Context;

public class categoria {
	private String nome = "";
	private boolean active = false;
	
	public categoria(Context context, int resources) {
	    nome = context.getString(resources);
	}
	
	public categoria(String nome) {
		this.nome = nome;
	}
	
	public void setStatus(boolean stato) {
		active = stato;
	}
	
	public boolean getStatus() {
		return active;
	}
	
	public String getCaption() {
		return nome;
	}
}
