# Provider photos: each provider's photo is photos/<provider id>.png. Shared/GetProviderBlobPhoto (the app's provider
# image loader) answers the photo of the provider its <SerID> names, as Base64; GET providerphoto/<provider id> serves
# it as an image, at the PhotoURL that careteam.py gives the care team's providers.
import base64
import os
import xml.etree.ElementTree as ET

import server


def photo(provider_id):
    """The provider's photo (PNG bytes), or None when there is none."""
    path = os.path.join(server.HERE, "photos", os.path.basename(provider_id or "") + ".png")
    return open(path, "rb").read() if os.path.isfile(path) else None


def blob_photo(request):
    if not request.session():
        return 401, {"error": "not signed in"}
    try:
        root = ET.fromstring(request.body)
    except ET.ParseError:
        return 400, {"error": "bad request body"}
    ser_id = next((e.text for e in root.iter() if e.tag.rsplit("}", 1)[-1] == "SerID"), None)
    data = photo(ser_id)
    if data is None:
        return 404, {"error": "no photo of provider %s" % ser_id}
    return 200, ("<GetProviderPhotoBlobResponse><ProviderPhotoBase64>%s</ProviderPhotoBase64></GetProviderPhotoBlobResponse>"
                 % base64.b64encode(data).decode()), {"Content-Type": "text/xml"}


def photo_file(request):
    data = photo(request.match.group(1))
    return (404, {"error": "no photo of provider " + request.match.group(1)}) if data is None else (200, data, {"Content-Type": "image/png"})


ROUTES = [
    ("POST", r".*/Shared/GetProviderBlobPhoto", blob_photo),
    ("GET", r"/MyChart/providerphoto/([\w-]+)", photo_file),
]
