/*
 * Shows a directory hierarchy as a Swing tree whose children are loaded lazily, one directory at a
 * time. Each FileNode wraps a File; explore lists its directory once, adding subdirectories and
 * those plain files whose extension matches the filter, then tells the model the node's structure
 * changed. initTree builds the model from the given root (or the file system view's first root),
 * explores that root, and installs an expansion listener that re-lists a node when it is expanded
 * after a collapse, plus a renderer that draws system icons. setSelectFile walks from the root
 * down the file's ancestor chain, exploring each level, then scrolls to and selects the node it
 * reaches.
 */
package com.ai.appframe2.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 *
 * File tree component. 
 */
public class JFileTree  extends JTree implements Serializable {

  /**
   * Constructor.
   */
  public JFileTree()
  {    initTree();
  }

  /**
   * Constuctor
   * @param rootFileDir 根目录
   */
  public JFileTree(File rootFileDir)
  {
    // No existence check here, unlike the filtered constructor; filterStr stays "" so every plain
    // file is listed.
    root = new FileNode(rootFileDir);
    initTree();

  }
/**
 * 
 * @param rootFileDir 根目录
 * @param filterStr 过滤条件 如：jsp，等等这些后缀。
 * @throws Exception
 */
  public JFileTree(File rootFileDir,String filterStr) throws Exception
  {
    if(rootFileDir==null){
      throw new Exception("root File obj is null");
    }
    if(!rootFileDir.exists()){
      throw new Exception("root File is not exist file:"+rootFileDir.getAbsoluteFile());
    }
    root = new FileNode(rootFileDir);
    this.filterStr = filterStr;
    initTree();

  }
  public JFileTree(String rootFileDir,String filterStr) throws Exception
  {
	  // Converts the path to a File and delegates, so the null and existence checks apply.
	  this(new File(rootFileDir),filterStr);
  }

  public void initTree(){
        // The model is built only once; a repeated call reuses it but registers another expansion
        // listener.
        if (treeModel == null) {
              if (root == null){
                // Without a given root, the first root reported by the FileSystemView is used,
                // which depends on the platform.
                root = new FileNode(fileSystemView.
                                       getRoots()[0]);
              }
          treeModel = new DefaultTreeModel(root);

          // Explore the root node.
          ( (FileNode)treeModel.getRoot()).explore(treeModel,filterStr);

        }

        // The model must exist before the listener below is built, because the listener copies
        // treeModel and filterStr in its constructor.
        setModel(treeModel);

        // Handle exploration before expansion.
        addTreeExpansionListener(new JFileTreeExpandsionListener(this));

        setCellRenderer(new JFileTreeCellRenderer());
  }
  /**
   * No root is given, so initTree falls back to the file system view's first root and applies the
   * filter there.
   */
  public JFileTree(String filterStr)
  {
	this.filterStr = filterStr;
    initTree();
  }
  /** Returns the currently selected file node. */
  public FileNode getSelectFileNode() {
    // getSelectionPath is null when nothing is selected, and then null is returned.
    TreePath path = this.getSelectionPath();
    if (path != null) {
      if (path.getLastPathComponent() != null) {
        return (FileNode) path.getLastPathComponent();
      }
    }
    return null;
  }

  /** Sets the currently selected file node. */
  public void setSelectFileNode(FileNode f) throws Exception {
	  this.setSelectFile(f.getFile());
  }
  /** Returns the currently selected File. If a file is selected then the File else null. */
  public File getSelectFile() {
	  FileNode node = getSelectFileNode();
	  return node==null?null:node.getFile();
  }

  /** Sets the currently selected file */
  public void setSelectFile(File f) throws Exception {
    // expandFile throws FileNotFoundException for a missing file; otherwise it returns the deepest
    // node it could match, which is what gets selected.
    FileNode node = expandFile(treeModel,f);
    // Tree path.
    TreePath tp = new TreePath(node.getPath());
    scrollPathToVisible(tp);
    setSelectionPath(tp);
    repaint();
  }
  public FileNode expandFile(DefaultTreeModel pTreeModel,File f ) throws Exception {
	    // Make sure the file exists.
	    if (f.exists() == false) {
	      throw new FileNotFoundException(f.getAbsolutePath());
	    }

	    // Collect the file and all its parent directories.
	    Vector vTemp = new Vector();
	    // vTemp ends up holding the file first and its outermost ancestor last.
	    File fTemp = f;
	    while(fTemp != null)
	    {
	    	vTemp.add(fTemp);
	    	fTemp = fileSystemView.getParentDirectory(fTemp);
	    }
	    // Ok, travese down from the root.
	    FileNode nParent = (FileNode) (treeModel.getRoot());

	    // Walks from the outermost ancestor down; at each level the current node is explored (a
	    // no-op once explored) and the child whose File equals the next path element becomes the
	    // new parent. An element with no matching child, such as the root's own directory, leaves
	    // nParent unchanged and the walk continues.
	    for(int i =vTemp.size()-1;i>=0;i--)
	    {
	    	fTemp = (File)vTemp.get(i);
	    	 nParent.explore(pTreeModel,filterStr);
	    	 for (int j=0; j<nParent.getChildCount(); j++) {
	    	          FileNode nChild = (FileNode) nParent.getChildAt(j);
	    	          // File.equals compares path names, so the children must be spelled the same
	    	          // way as the ancestors collected above for a match.
	    	          if (nChild.getFile().equals(fTemp))
	    	          {
	    	        	  	nParent = nChild;
	    	          }
	    	 }

	    }
		return nParent;
	  }

  /** The file system view. */
  private FileSystemView fileSystemView = FileSystemView.
      getFileSystemView();
  
  private DefaultTreeModel treeModel;

  /**文件过滤条件 */
  private String filterStr = "";
  /**
   * Set by the constructors before initTree; null makes initTree use the file system view's first
   * root.
   */
  private FileNode root = null;
  public static final String SINGLE_FILE_MODEL = "SINGLE_FILE_MODEL";

  /**
   * Inner class file node.
   */
  public class FileNode extends DefaultMutableTreeNode {
    /**
     * Keeps explore from listing the same directory twice; a collapse resets it.
     */
    private boolean explored = false;

    public FileNode(File file) {
      setUserObject(file);
    }

    public boolean getAllowsChildren() {
      // Override superclass behavior and force directories to
      // allow children.
      return isDirectory();
    }

    public boolean isDirectory(){
      return !isLeaf();
    }

    /**
     * Always false, so every node, plain files included, is drawn as expandable and isDirectory
     * and getAllowsChildren are always true.
     */
    public boolean isLeaf()
    {
      return false;
    }

    public File getFile() {
      return (File)getUserObject();
    }

    public boolean isExplored() {
      return explored;
    }

    public void setExplored(boolean b) {
      explored = b;
    }

    public String toString() {
      if (! (getFile() instanceof File)) {
        // Should never happen as the only tree nodes that
        // should exist are roots added as Files.
        return getFile().toString();
      }
      // Use the fileSystemView to return nice directory names.
      return fileSystemView.getSystemDisplayName(getFile());
    }

    /**
     * Does nothing once the node is explored; otherwise it appends children to whatever the node
     * already holds, which is why the expansion listener clears unexplored nodes first.
     */
    public void explore(DefaultTreeModel pTreeModel,String filterStr) {
      if (explored == false) {
        // Marked before listing, so an empty or unreadable directory is not listed again until the
        // node is collapsed.
        explored = true;

        File file = getFile();
        if (file.isFile()) {
          // A plain file has no children.
        }
        else {
          // listFiles returns null on an I/O error, which is treated like an empty directory.
          File[] children = file.listFiles();

          if (children == null || children.length == 0) {
            return;
          }

          for (int i = 0; i < children.length; i++) {
            File f = children[i];
            // Directories are always added regardless of the filter so the user can keep
            // navigating.
            if (f.isDirectory()) {
              add(new FileNode(f));
            }
            else{ //过滤
            	// An empty filter keeps every plain file; a null filter would fail on trim below.
            	if (!"".equals(filterStr)){
            		String name = f.getName();
            		// The extension is everything after the first dot, trimmed and compared
            		// ignoring case: with filter "jsp", "index.jsp" matches, "a.b.jsp" (extension
            		// "b.jsp") does not, and ".jsp" is skipped because its dot is at index 0.
            		if (name.indexOf(".") > 0 && name.substring(name.indexOf(".")+1, name.length()).trim().equalsIgnoreCase(filterStr.trim() )){
            			add(new FileNode(f));
            		}
            	}
            	else{
            		add(new FileNode(f));
            	}
            }
          }

          // Makes the view reload this node's children; skipped when no model is supplied.
          if(pTreeModel!=null)
            pTreeModel.nodeStructureChanged(this);
        }
      }
    }
  }

  /** listener. */
  class JFileTreeExpandsionListener implements TreeExpansionListener {
    /**文件过滤条件 */
    private String filterStr = "";
    /**
     * Copied from the tree at construction, so later changes to the tree's fields are not seen
     * here.
     */
    private DefaultTreeModel treeModel = null;

    public JFileTreeExpandsionListener(JFileTree pFileTree) {
      this.filterStr = pFileTree.filterStr;
      this.treeModel = pFileTree.treeModel;
    }

    public void treeExpanded(TreeExpansionEvent event) {
    	TreePath path = event.getPath();
		if (path != null) {
			if (path.getLastPathComponent() != null) {
				// setCursor is the enclosing tree's, showing a wait cursor while the directory is
				// listed.
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				FileNode node = (FileNode) path.getLastPathComponent();
				// Children of an unexplored node are cleared first so that re-exploring does not add the files twice.
				if (!node.isExplored())
					node.removeAllChildren();
				node.explore(this.treeModel,filterStr);
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				return;
			}
		}
    }

    public void treeCollapsed(TreeExpansionEvent event) {
      TreePath path = event.getPath();
      if (path != null) {
        if (path.getLastPathComponent() != null) {
          FileNode node = (FileNode) path.getLastPathComponent();
          // Resetting the flag means the next expansion clears and re-lists the directory, picking
          // up changes on disk.
          node.setExplored(false);
          return;
        }
      }
    }

  }

  /**
   * File Tree cell renderer.
   */
  class JFileTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf, int row,
                                                  boolean hasFocus) {
      // The superclass sets text, colors and default icons; the icon is then replaced below.
      super.getTreeCellRendererComponent(
          tree, value, sel,
          expanded, leaf, row,
          hasFocus);
      try{
          FileNode node = (FileNode)value;
          // closedIcon and openIcon are the renderer's inherited fields, so folders look the same
          // open or closed; any exception, such as a value that is not a FileNode, is swallowed
          // and the default icon stays.
          closedIcon = fileSystemView.getSystemIcon(((FileNode)value).
                                                    getFile());
          openIcon = closedIcon;
          setIcon(closedIcon);
      }catch(Exception ex){

      }

      return this;
    }
  }

  /**
   * 测试代码
   * @param args String[]
   */
  static public void main(String args[]) {
    try {
      // If the system look and feel cannot be set, the default one is kept.
      UIManager.setLookAndFeel(UIManager.
                               getSystemLookAndFeelClassName());
    }
    catch (Exception ex) {
    } // Shouldn't get here.

    JFrame frame = new JFrame();
    JFileTree tree = null;
    JFileTree tree2 = null;
    try{
      tree = new JFileTree("d:/my_java/","jsp");
      tree2 = new JFileTree("jsp");
    }catch(Exception ex1){
    	ex1.printStackTrace();
    }

    frame.setTitle("JFileTree Demo");
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(new
                               JScrollPane(tree),
                               BorderLayout.NORTH);
    frame.getContentPane().add(new
    JScrollPane(tree2),
    BorderLayout.CENTER);

    frame.setSize(400, 320);
    Dimension d = Toolkit.getDefaultToolkit().
        getScreenSize();
    frame.setLocation( (d.width - frame.getSize().width) / 2,
                      (d.height - frame.getSize().height) / 2);
    frame.setVisible(true);
    try{
        // Runs after the frame is shown, expanding the path to the directory and selecting it.
        tree.setSelectFile(new File("d:/my_java/"));
    }catch(Exception ex){
        ex.printStackTrace();
    }
  }

}
