package com.netease.neliveplayer.util.file;

/**
 * Units run smallest to largest, and Auto comes after TB.
 */
public enum FileUtil$SizeUnit {
        // summary:
        //     Byte---字节
        Byte,
        // summary:
        //     KB---千字节
        KB,
        // summary:
        //     MB---兆KB
        MB,
        // summary:
        //     GB---吉字节
        GB,
        // summary:
        //     TB---太字节
        TB,
        // summary:
        //     Auto---自适应
        Auto
    }
