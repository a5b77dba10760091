package com.zendarel.entity;

/**
 * The app's file provider (authority cn.com.tianruihealth.fileprovider, paths in
 * res/xml/file_paths.xml): shares photos and result pictures with the camera, crop and share apps.
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
