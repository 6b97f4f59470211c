/*
 * Maps FTP client paths onto a device file system below a fixed root and keeps a current directory
 * relative to that root. resolvePath turns client paths into absolute ones. It starts from the
 * root, or from the root plus the current directory, and handles ".", ".." and "~". toAbsolutePath
 * then may swap in a mount alias from FtpContext. changeDirectory checks the result through
 * Connector before saving it as the root-relative cwd. ListRequest parses ls-style arguments and
 * collects full entry paths, which listLong and listEntries open one by one and write as
 * CRLF-terminated lines.
 */
package app.ftp.server;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import app.archive.FileOperation;
import java.util.StringTokenizer;
import app.util.TextUtils2;

public class FileSystemView {
	/**
	 * After setRoot this uses forward slashes and ends with '/', e.g. "/e:/ftp/"; every
	 * substring(root.length() - 1) below depends on that final slash.
	 */
	private String root = "/";
	/**
	 * Relative to root: begins with '/' and has no trailing slash except when it is "/" itself,
	 * e.g. "/docs".
	 */
	private String cwd = "/";
	/**
	 * May be null, in which case no aliasing happens and only paths under root are permitted.
	 */
	private FtpContext mounts;

	public FileSystemView( String rootPath, FtpContext mountPoints ) {
		this.setRoot( rootPath );
		this.mounts = mountPoints;
	}

	private String formatDate( FileConnection file ) {
		long date = file.lastModified();
		return FtpDates.formatListingDate( new Date( date ) );
	}

	private String formatSize( FileConnection file ) {
		// Directories always report size 0.
		String name = String.valueOf( file.isDirectory() ? 0 : file.length() );

		// Left-pad to 12 chars if shorter
		//
		if ( name.length() <= 12 ) {
			// Pads on the left to width 12, e.g. "4096" gets eight spaces; a value of 12 or more
			// digits gets no padding.
			name = "            ".substring( 0, 12 - name.length() ) + name;
		}

		return name;
	}

	private String formatLinkCount( FileConnection file ) {
		if ( file.isDirectory() ) {
			// Link counts are fixed values, not read from the file system.
			return String.valueOf( 3 );
		} else {
			return String.valueOf( 1 );
		}
	}

	private String formatName( FileConnection file ) {
		String name = file.getName();
		// Directory names can end in '/', which is dropped so listings show bare names.
		if ( name.endsWith( "/" ) ) {
			name = name.substring( 0, name.length() - 1 );
		}
		return name;
	}

	private String formatPermissions( FileConnection file ) {
		// Yields ten characters: type, owner read bit, an always-set write bit, then seven dashes.
		StringBuffer perms = new StringBuffer( 13 );

		if ( file.isDirectory() ) {
			perms.append( 'd' );
		} else {
			perms.append( '-' );
		}

		if ( file.canRead() ) {
			perms.append( 'r' );
		} else {
			perms.append( '-' );
		}
		perms.append( 'w' );

		perms.append( "-------" );

		return perms.toString();
	}

	private String toForwardSlashes( String path ) {
		return path.replace( '\\', '/' );
	}

	private void writeLongEntry( FileConnection file, Writer out )
			throws IOException {
		// Fields are permissions, link count, owner, group, padded size, date and name, separated
		// by spaces; the caller adds the line ending.
		out.write( formatPermissions( file ) );
		out.write( " " );
		out.write( " " );
		out.write( " " );
		out.write( formatLinkCount( file ) );
		out.write( " " );
		out.write( formatOwner( file ) );
		out.write( " " );
		out.write( formatGroup( file ) );
		out.write( " " );
		out.write( formatSize( file ) );
		out.write( " " );
		out.write( formatDate( file ) );
		out.write( " " );
		out.write( formatName( file ) );
	}

	private String stripTrailingSlash( String current ) {
		// A lone "/" is kept, since the length must exceed 1.
		if ( current.length() > 1 && current.charAt( current.length() - 1 ) == '/' ) {
			current = current.substring( 0, current.length() - 1 );
		}
		return current;
	}

	/**
	 * Example with root "/e:/ftp/", cwd "/docs" and path "../a.txt": start "/e:/ftp/docs", ".."
	 * gives "/e:/ftp", then "/e:/ftp/a.txt". An empty path throws at charAt(0).
	 */
	private String resolvePath( String path ) {
		String current = null;

		if ( path.charAt( 0 ) != '/' ) {
			current = this.root + this.cwd.substring( 1 );
		} else {
			current = root;
		}

		// strip trailing slash as we don't need it
		if ( current.charAt( current.length() - 1 ) == '/' ) {
			current = current.substring( 0, current.length() - 1 );
		}

		StringTokenizer tokens = new StringTokenizer( path, "/" );
		while ( tokens.hasMoreTokens() ) {
			String token = tokens.nextToken().trim();

			if ( token.equals( "." ) ) {
				continue;
			}

			if ( token.equals( ".." ) ) {
				// Once current is cut to the root without its slash it no longer starts with root,
				// so further ".." tokens leave it unchanged.
				if ( current.startsWith( this.root ) ) {
					int pos = current.lastIndexOf( '/' );
					if ( pos != -1 ) {
						current = current.substring( 0, pos );
					}
				}
				continue;
			}

			if ( token.equals( "~" ) ) {
				// Reset to the root
				current = this.root.substring( 0, this.root.length() - 1 ).trim();
				continue;
			}

			// At this point we are just appending normal names
			current = current + "/" + token;
		}

		// Did the original path end with a slash? if so, leave it.
		if ( !path.equals( "" ) && path.charAt( path.length() - 1 ) == '/' ) {
			current = current + "/";
		}

		// Final check, we didn't overshoot the root.
		if ( current.length() < this.root.length() ) {
			current = this.root;
		}

		return current;
	}

	private void setRoot( String rootPath ) {
		this.root = toForwardSlashes( rootPath );
		// An empty rootPath throws here.
		if ( this.root.charAt( this.root.length() - 1 ) != '/' ) {
			this.root = this.root + "/";
		}
		this.cwd = "/";
	}

	public boolean changeDirectory( String path ) throws IOException {
		path = toAbsolutePath( path );

		if ( path.equals( "" ) )
			path = "/";

		// The path may have been redirected through a mount alias, so it need not lie under root.
		FileConnection dir = (FileConnection) Connector.open( path );
		boolean isDir = dir.exists() && dir.isDirectory();
		dir.close();
		if ( isDir ) {
			// Keeps the root's final '/' as cwd's leading slash: "/e:/ftp/docs/" becomes "/docs".
			path = path.substring( this.root.length() - 1 ).trim();
			this.cwd = path;
			this.cwd = stripTrailingSlash( this.cwd );

			return true;
		}

		return false;
	}

	public String toDisplayPath( String path ) {
		path = toForwardSlashes( path );
		path = resolvePath( path );
		// Converts the resolved absolute path back to root-relative form, as changeDirectory does
		// for cwd.
		path = path.substring( this.root.length() - 1 ).trim();
		return stripTrailingSlash( path );
	}

	public String getCurrentDirectory() {
		return this.cwd;
	}

	public String toAbsolutePath( String fileName ) {
		fileName = toForwardSlashes( fileName );
		fileName = resolvePath( fileName );

		if ( mounts != null ) {
			// The first segment of the root-relative path is looked up as an alias; on a match,
			// FileOperation.joinPath combines the alias with that path.
			String path = fileName.substring( this.root.length() - 1 ).trim();
			String maybeAlias = FileOperation.firstSegment( path );
			String alias = mounts.getAlias( maybeAlias );
			if ( alias != null ) {
				fileName = FileOperation.joinPath( alias, path );
			}
		}

		return fileName;
	}

	public String toRelativePath( String fileName ) {
		fileName = toForwardSlashes( fileName );
		// Returns null for anything outside root; mount aliases are not consulted.
		if ( !fileName.startsWith( this.root ) ) {
			return null;
		}

		fileName = fileName.substring( this.root.length() - 1 ).trim();
		return stripTrailingSlash( fileName );
	}

	public boolean isAccessible( String fileName, boolean isCompleted ) {
		return isPermitted( fileName, isCompleted );
	}

	public boolean isPermitted( String fileName, boolean isCompleted ) {
		String path = null;

		// When isCompleted is true the name is treated as already absolute and only its slashes
		// are converted.
		if ( isCompleted ) {
			path = toForwardSlashes( fileName );
		} else {
			path = toAbsolutePath( fileName );
		}

		if ( !path.startsWith( root ) ) {
			// A path outside root is allowed only if the mount table matches it.
			return ( mounts != null ) ? mounts.matchesAlias( path ) : false;
		}

		return true;
	}

	public boolean isReachable( String fileName, boolean isCompleted ) {
		return isPermitted( fileName, isCompleted );
	}

	/**
	 * Parses listing arguments and holds the full paths of the entries to show; entries stays null
	 * if the target directory is missing.
	 */
	private class ListRequest {
		private String[] entries = null;
		private boolean showAll = false;
		private boolean longFormat = false;

		public ListRequest( String args ) throws IOException {
			// Defaults to the current directory with no options.
			String dir = "./", options = "";
			if ( args != null ) {
				args = args.trim();

				StringBuffer opts = new StringBuffer( 4 );
				StringTokenizer tokens = new StringTokenizer( args, " " );
				while ( tokens.hasMoreTokens() ) {
					String next = tokens.nextToken();

					// All dash tokens are merged and the last plain token becomes the directory,
					// e.g. "-l -a docs" gives options "la" and dir "docs".
					if ( next.charAt( 0 ) == '-' ) {
						if ( next.length() > 1 ) {
							opts.append( next.substring( 1 ) );
						}
					} else {
						dir = next;
					}
				}

				options = opts.toString();
			}

			this.showAll = options.indexOf( 'a' ) != -1;
			this.longFormat = options.indexOf( 'l' ) != -1;

			// Resolve it against the current directory and mounts
			dir = toAbsolutePath( dir );

			FileConnection dirObj = (FileConnection) Connector.open( dir );
			String pattern = null;
			// For a non-directory target such as ".../docs/a.txt", the parent ".../docs/" is
			// listed, filtered to "a.txt"; a path ending in '/' is not split.
			if ( !dirObj.exists() || !dirObj.isDirectory() ) {
				// Not a directory: split off the trailing name and list that entry of its parent
				int pos = dir.lastIndexOf( '/' );
				if ( pos != -1 && pos != dir.length() - 1 ) {
					pattern = dir.substring( pos + 1 );
					dir = dir.substring( 0, pos + 1 );
				}
			}
			dirObj.close();

			dirObj = (FileConnection) Connector.open( dir );
			Vector<String> entries = new Vector<String>();
			try {
				// Returning here leaves entries null, which the list methods report as false.
				if ( !dirObj.exists() )
					return;
				if ( !dirObj.isDirectory() )
					return;

				Enumeration<String> enumeration = dirObj.listEntries();

				while ( enumeration.hasMoreElements() ) {
					String entryName = enumeration.nextElement();
					// The filter is an exact name comparison.
					if ( pattern == null || pattern.equals( entryName ) )
						entries.addElement( TextUtils2.ensureTrailingSlash( dir ) + entryName );
				}
			} finally {
				dirObj.close();
			}

			this.entries = new String[ entries.size() ];
			for ( int i = 0; i < this.entries.length; i++ ) {
				this.entries[ i ] = entries.elementAt( i );
			}
		}

		public String[] getEntries() {
			return this.entries;
		}

		public boolean isShowAll() {
			return this.showAll;
		}

		public boolean isLongFormat() {
			return this.longFormat;
		}
	}

	/**
	 * 
	 * Does an ls command on dirName and outputs the results to Writer out.
	 * 
	 * @return true if successful
	 */
	public boolean listLong( String dirName, Writer out )
			throws IOException {
		// Every entry is written in long format, whether or not -l was given.
		ListRequest request = new ListRequest( dirName );

		String[] array = request.getEntries();
		if ( array == null ) {
			return false;
		}

		for ( int i = 0; i < array.length; i++ ) {
			FileConnection file = (FileConnection) Connector.open( array[ i ] );
			// Hidden files are skipped unless the -a option was given.
			if ( !request.isShowAll() && file.isHidden() )
				continue;

			writeLongEntry( file, out );
			out.write( "\r\n" );
		}

		return true;
	}

	public boolean listEntries( String dirName, Writer out ) throws IOException {
		ListRequest request = new ListRequest( dirName );

		String[] array = request.getEntries();
		if ( array == null )
			return false; // No such directory, error status

		for ( int i = 0; i < array.length; i++ ) {
			FileConnection file = (FileConnection) Connector.open( array[ i ] );
			if ( !request.isShowAll() && file.isHidden() )
				continue;

			// Only -l selects long format here; otherwise only the name is written.
			if ( request.isLongFormat() ) {
				writeLongEntry( file, out );
			} else {
				out.write( formatName( file ) );
			}
			out.write( "\r\n" );
			file.close();
		}

		return true;
	}

	private String formatGroup( FileConnection file ) {
		// Owner and group are fixed placeholder names.
		return "group";
	}

	private String formatOwner( FileConnection file ) {
		return "user";
	}
}
