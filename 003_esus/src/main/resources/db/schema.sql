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

CREATE SEQUENCE IF NOT EXISTS seq_tb_dim_cbo;
CREATE TABLE IF NOT EXISTS tb_dim_cbo (
	co_seq_dim_cbo bigint NOT NULL PRIMARY KEY,
	nu_cbo varchar,
	no_cbo varchar,
	ds_filtro varchar,
	st_registro_valido integer
);

CREATE SEQUENCE IF NOT EXISTS seq_tb_fat_cad_dom_familia;
CREATE TABLE IF NOT EXISTS tb_fat_cad_dom_familia (
	co_seq_fat_cad_dom_familia bigint NOT NULL PRIMARY KEY,
	co_fat_cad_domiciliar bigint,
	nu_uuid_ficha varchar,
	nu_uuid_dado_transp varchar,
	co_dim_tipo_ficha bigint,
	co_dim_tipo_origem_dado_transp bigint,
	co_dim_cds_tipo_origem bigint,
	co_dim_tempo bigint,
	co_dim_tempo_validade bigint,
	co_dim_tempo_validade_recusa bigint,
	co_dim_municipio bigint,
	co_dim_profissional bigint,
	co_dim_cbo bigint,
	co_dim_equipe bigint,
	co_dim_unidade_saude bigint,
	co_fat_cidadao_pec bigint,
	co_dim_tipo_renda_familiar bigint,
	nu_micro_area varchar,
	nu_uuid_ficha_origem varchar,
	nu_cns_responsavel varchar,
	nu_cpf_responsavel varchar,
	st_recusa_cadastro integer,
	st_mudou integer,
	st_normaliza_ficha_cadastros integer,
	dt_nascimento date,
	dt_inicio_residencia date,
	qt_membro_familiar integer,
	nu_prontuario varchar
);

-- ETL run control
CREATE SEQUENCE IF NOT EXISTS seq_tb_relatorio_processamento;
CREATE TABLE IF NOT EXISTS tb_relatorio_processamento (
	co_seq_relatorio_processamento bigint NOT NULL PRIMARY KEY,
	co_dado_transp bigint,
	tp_dado_transp bigint,
	st_processamento integer,
	st_reprocessar integer,
	dt_processamento timestamp,
	ds_mensagem_erro varchar
);

CREATE SEQUENCE IF NOT EXISTS seq_tb_dado_rel_proc_erros;
CREATE TABLE IF NOT EXISTS tb_dado_rel_proc_erros (
	co_seq_dado_rel_proc_erros bigint NOT NULL PRIMARY KEY,
	dt_erro timestamp,
	ds_stacktrace varchar
);

CREATE TABLE IF NOT EXISTS tb_report_etl_configs (
	no_chave varchar NOT NULL PRIMARY KEY,
	ds_valor varchar
);

-- queue of the ids an aux-table flow works on; inserts without a column list rely on this order
CREATE SEQUENCE IF NOT EXISTS seq_tb_etl_auxiliar_number;
CREATE TABLE IF NOT EXISTS tb_etl_auxiliar_number (
	co_seq_etl_auxiliar_number bigint NOT NULL PRIMARY KEY,
	nu_valor_para_processar bigint
);

CREATE SEQUENCE IF NOT EXISTS seq_tb_acomp_cidadaos_vinc_pend;
CREATE TABLE IF NOT EXISTS tb_acomp_cidadaos_vinc_pend (
	co_seq_acomp_cvinc_pend bigint NOT NULL PRIMARY KEY,
	co_cidadao bigint,
	st_processando integer
);

CREATE TABLE IF NOT EXISTS tb_cidadao_vinculacao_equipe (
	co_cidadao bigint,
	nu_cnes varchar,
	nu_ine varchar,
	st_saida_cadastro_obito integer,
	st_saida_cadastro_territorio integer
);
