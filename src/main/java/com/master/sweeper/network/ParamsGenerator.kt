/*
 * Declares ParamsGenerator as a class with no body, members or behavior.
 */
package com.master.sweeper.network

class ParamsGenerator
