/*
 * Role a push service holds in the master election.
 */
package com.sina.push.service;

enum PushRole {
	Slave, Master;
}
