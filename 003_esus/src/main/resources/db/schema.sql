-- Tables, columns and sequences the program reads and writes (PostgreSQL; also read by H2 in
-- PostgreSQL mode to generate the QueryDSL Q-classes). Idempotent: applied at every start.

CREATE SEQUENCE IF NOT EXISTS seq_tb_dado_rel_processamento;
CREATE TABLE IF NOT EXISTS tb_dado_rel_processamento (
	co_seq_dado_rel_processamento bigint NOT NULL PRIMARY KEY,
	dt_marca_reprocessamento timestamp,
	co_ator_papel bigint,
	dt_processamento_inicio timestamp,
	dt_processamento_producao timestamp,
	dt_processamento_consolidados timestamp,
	dt_processamento_operacionais timestamp,
	dt_processamento_conclusao timestamp,
	dt_att_cidadao_pec_etl timestamp,
	co_dim_tempo_inicio bigint,
	co_dim_tempo_final bigint,
	no_etapa_interrompida varchar
);
