package com.obrivia.mobile;

import androidx.core.content.FileProvider;

//文件共享FileProvider
public class WallpaperProvider extends FileProvider {
}
