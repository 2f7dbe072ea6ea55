/* Stand-in for the pmd camera's libspectre3 and libusb_android, which Picoflexx loads before
 * libroyale: they only have to load, so this file builds both and holds nothing. */
