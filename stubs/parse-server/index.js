// Local Parse Server (npm parse-server) on PostgreSQL for the app's Parse classes.
// Started by start.sh; settings come from the environment, with local defaults.
const fs = require('fs');
const os = require('os');
const path = require('path');
const seed = require('./seed.json');

const dataDir = process.env.PARSE_DATA_DIR || path.join(os.tmpdir(), 'propertyforce-parse');
// Uploads (user photos, stack-trace files) go to <dataDir>/files, logs to <dataDir>/logs.
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);
process.env.PARSE_SERVER_LOGS_FOLDER = path.join(dataDir, 'logs');

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const host = process.env.PARSE_HOST || '127.0.0.1';
const port = Number(process.env.PARSE_PORT || 1337);
const mount = '/parse';
const appId = process.env.PARSE_APP_ID || 'propertyforce';
const masterKey = process.env.PARSE_MASTER_KEY || 'propertyforce-local-master';
const databaseURI = process.env.PARSE_DATABASE_URI ||
  'postgres://parse:parse@127.0.0.1:54329/propertyforce';
const serverURL = `http://${host}:${port}${mount}`;

async function rest(method, route, body) {
  const res = await fetch(serverURL + route, {
    method,
    headers: {
      'X-Parse-Application-Id': appId,
      'X-Parse-Master-Key': masterKey,
      'Content-Type': 'application/json',
    },
    body: body === undefined ? undefined : JSON.stringify(body),
  });
  const json = await res.json();
  if (!res.ok) {
    throw new Error(`${method} ${route}: ${res.status} ${JSON.stringify(json)}`);
  }
  return json;
}

// Columns the app queries or sorts on before any row has them (PostgreSQL needs the column).
async function ensureSchema() {
  const { results } = await rest('GET', '/schemas');
  for (const [className, fields] of Object.entries(seed.schema)) {
    const current = results.find(schema => schema.className === className);
    const missing = {};
    for (const [name, type] of Object.entries(fields)) {
      if (!current || !current.fields[name]) {
        missing[name] = typeof type === 'string' ? { type } : type;
      }
    }
    if (!current) {
      await rest('POST', `/schemas/${className}`, { className, fields: missing });
    } else if (Object.keys(missing).length > 0) {
      await rest('PUT', `/schemas/${className}`, { className, fields: missing });
    }
  }
}

async function findOne(className, where) {
  const query = new URLSearchParams({ where: JSON.stringify(where), limit: '1' });
  const { results } = await rest('GET', `/classes/${className}?${query}`);
  return results[0];
}

// Inserts the seed states and counties that are not there yet; rows already present are kept.
async function seedStates() {
  const acl = { '*': { read: true } };
  for (const state of seed.states) {
    const { counties, ...fields } = state;
    let row = await findOne('State', { abbreviation: fields.abbreviation });
    if (!row) {
      row = await rest('POST', '/classes/State', { ...fields, ACL: acl });
    }
    const pointer = { __type: 'Pointer', className: 'State', objectId: row.objectId };
    for (const county of counties) {
      if (!(await findOne('County', { name: county.name, state: pointer }))) {
        await rest('POST', '/classes/County', { ...county, state: pointer, ACL: acl });
      }
    }
  }
}

async function main() {
  const server = new ParseServer({
    databaseURI,
    appId,
    masterKey,
    serverURL,
    publicServerURL: serverURL,
    // The app sends an empty client key: no client keys are configured, so none is checked.
    allowClientClassCreation: true,
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    filesAdapter: new FSFilesAdapter(),
    enableInsecureAuthAdapters: false,
    encodeParseObjectInCloudFunction: true,
  });
  await server.start();

  const app = express();
  app.use(mount, server.app);
  await new Promise((resolve, reject) => {
    const http = app.listen(port, host, resolve);
    http.on('error', reject);
  });
  console.log(`parse-server listening on ${serverURL} (app id ${appId})`);

  await ensureSchema();
  await seedStates();
  console.log('parse-server seeded');
  if (process.env.PARSE_READY_FILE) {
    fs.writeFileSync(process.env.PARSE_READY_FILE, String(process.pid));
  }
}

main().catch(err => {
  console.error(err);
  process.exit(1);
});
