package com.example.gasullaj_proyectofundamentos;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * This is a generated constant, and the string must match the permission name exactly.
         */
        public static final String MAPS_RECEIVE="com.example.gasullaJ_Proyectofundamentos.permission.MAPS_RECEIVE";
    }
}
