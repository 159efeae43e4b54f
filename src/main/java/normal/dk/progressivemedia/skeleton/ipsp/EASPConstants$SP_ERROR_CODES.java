package normal.dk.progressivemedia.skeleton.ipsp;
