/*
 * Keeps one shared instance, created on the first getInstance call, whose pairing-removal method
 * does nothing.
 */
package com.torvifen.base.utils;

import androidx.appcompat.app.AppCompatActivity;

public class PSTestOnly {
	private static final String TAG = "PSTestOnly";


	private static PSTestOnly instance;

	public static PSTestOnly getInstance(){
		if(instance == null){
			instance = new PSTestOnly();
		}
		return instance;
	}

	public void startRemovePairing(AppCompatActivity appCompatActivity){
		// NOP
	}
}
