// Part of the folder picker stand-in (see FilePickerActivity).
package com.github.developerpaul123.filepickerlibrary.enums;

public enum Scope {
    ALL
}
