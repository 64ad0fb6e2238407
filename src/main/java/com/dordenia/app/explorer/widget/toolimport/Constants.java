/*
 * Declares string command identifiers for sorting, sizing, moving, searching, adding files, paging
 * and changing paths. As interface fields they are implicitly public, static and final, so any
 * class can compare action commands against them by string equality.
 */
package com.dordenia.app.explorer.widget.toolimport;

public interface Constants
{
  public static final String CMD_SORT = "sort";
  public static final String CMD_EXIT_EDIT = "exit_edit"; 
  public static final String CMD_SIZE = "size";
  public static final String CMD_MAX_CREATE = "max_create";
  public static final String CMD_MAX_IMPORT = "max_import"; 
  public static final String CMD_SIZE_IMPORT = "size_import";
  public static final String CMD_SORT_RESERVE = "sortReserve";
  public static final String CMD_MOVE_LEFT = "moveLeft";
  public static final String CMD_MOVE_RIGHT = "moveRight";
  public static final String CMD_CREATE_INFO = "create_info";

  public static final String CMD_EMAIL = "new_email";
  
  // MenuItem&toolbar按钮
  public static final String CMD_SEARCH = "search";
  // Main Window
  public static final String CMD_SET = "set_suspend";
  public static final String CMD_ADD_FILE = "add_file";
  // popup menu
  public static final String CMD_MORE = "more"; 
  public static final String CMD_MORE_BACK = "more_back";
  
  public static final String CMD_CHANGE_PATH = "change_path"; 
}
