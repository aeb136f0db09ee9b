/*
 * Entry point that creates an Executor and runs it, ignoring any arguments.
 */
package com.dalvetec.pro;

import com.syratec.sync.Executor;

public class Main {
	public static void main(String[] args) {
		new Executor().execute();
	}
}
